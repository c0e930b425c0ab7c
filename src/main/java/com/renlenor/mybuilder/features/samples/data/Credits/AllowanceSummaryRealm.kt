package com.renlenor.mybuilder.features.samples.data.Credits

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The stored credits summary; only one is kept, under a fixed id.
 */
open class AllowanceSummaryRealm(
    @PrimaryKey var id: String = "summary",
    var credits: Int = 0
) : RealmObject()
