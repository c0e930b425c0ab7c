/*
 * Gson model for a verified postal address with two street lines, city, state and zip, all
 * strings; any field stays null when its JSON key is missing.
 */
package com.renlenor.mybuilder.data.remote.address

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VerifiedAddress (
    @Expose
    @SerializedName("address1")
    var address1: String? = null,

    @Expose
    @SerializedName("address2")
    var address2: String? = null,

    @Expose
    @SerializedName("city")
    var city: String? = null,

    @Expose
    @SerializedName("state")
    var state: String? = null,

    @Expose
    @SerializedName("zip")
    var zip: String? = null
)
