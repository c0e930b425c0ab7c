package com.renlenor.mybuilder.data.remote.users

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The signed-in user as the API gives it: the fields that the app stores in UserManager, and the
 * market and default language that set the app's own.
 */
class User(
        @Expose @SerializedName("username") val username: String? = null,
        @Expose @SerializedName("site_id") val siteId: String? = null,
        @Expose @SerializedName("first_name") val firstName: String? = null,
        @Expose @SerializedName("last_name") val lastName: String? = null,
        @Expose @SerializedName("display_name") val displayName: String? = null,
        @Expose @SerializedName("display_email") val displayEmail: String? = null,
        @Expose @SerializedName("display_phone") val displayPhone: String? = null,
        @Expose @SerializedName("display_bio") val displayBio: String? = null,
        @Expose @SerializedName("avatar_https") val avatarHttps: String? = null,
        @Expose @SerializedName("distributor_id") val distributorId: String? = null,
        @Expose @SerializedName("change_distributor_id") val changeDistributorId: Int = 0,
        @Expose @SerializedName("show_samples") val showSamples: Int = 0,
        @Expose @SerializedName("address1") val address1: String? = null,
        @Expose @SerializedName("address2") val address2: String? = null,
        @Expose @SerializedName("city") val city: String? = null,
        @Expose @SerializedName("state") val state: String? = null,
        @Expose @SerializedName("zip") val zip: String? = null,
        @Expose @SerializedName("country") val country: String? = null,
        @Expose @SerializedName("market_id") val marketId: String? = null,
        @Expose @SerializedName("default_language") val defaultLanguage: String? = null)
