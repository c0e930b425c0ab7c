package com.renlenor.mybuilder.features.samples.data.Credits

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The user's sample credits, and whether the partner sign-in must be renewed before they can be
 * brought up to date.
 */
class AllowanceSummary(
    @Expose @SerializedName("login_required") var loginRequired: Boolean = false,
    @Expose @SerializedName("credits") var credits: Int = 0
) {
    fun needsLogin() = loginRequired

    /**
     * The summary in the form that is stored locally.
     */
    val realmObject: AllowanceSummaryRealm
        get() = AllowanceSummaryRealm(credits = credits)
}
