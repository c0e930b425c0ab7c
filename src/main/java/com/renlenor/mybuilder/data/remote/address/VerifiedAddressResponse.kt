/*
 * Gson wrapper for address verification with success, warning and error sections, the last two
 * sharing ErrorVerifiedAddress, plus Server info; sections the JSON omits stay null.
 */
package com.renlenor.mybuilder.data.remote.address

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.renlenor.mybuilder.features.samples.data.Server

data class VerifiedAddressResponse (
    @Expose
    @SerializedName("success")
    var success: SuccessVerifiedAddress? = null,

    @Expose
    @SerializedName("warning")
    var warning: ErrorVerifiedAddress? = null,

    @Expose
    @SerializedName("error")
    var error: ErrorVerifiedAddress? = null,

    @Expose
    @SerializedName("server")
    var server: Server? = null
)
