/*
 * Gson wrapper for the ship-state check, holding success and error sections, each a
 * CanUserShipState, plus a Server block; missing keys leave fields null.
 */
package com.renlenor.mybuilder.data.remote.address

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.renlenor.mybuilder.features.samples.data.Server

data class CanUserShipStateResponse(
    @Expose
    @SerializedName("success")
    var success: CanUserShipState? = null,

    @Expose
    @SerializedName("error")
    var error: CanUserShipState? = null,

    @Expose
    @SerializedName("server")
    var server: Server? = null
)
