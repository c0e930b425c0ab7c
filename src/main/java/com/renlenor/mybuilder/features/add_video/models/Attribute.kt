/*
 * Holds a value paired with an asset id as a Realm object, with Gson mapping both fields to the
 * JSON keys value and asset_id.
 */
package com.renlenor.mybuilder.features.add_video.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

open class Attribute(
        @SerializedName("value")
        @Expose
        var value: String? = null,

        @SerializedName("asset_id")
        @Expose
        var asset_id: String? = null): RealmObject() {
}
