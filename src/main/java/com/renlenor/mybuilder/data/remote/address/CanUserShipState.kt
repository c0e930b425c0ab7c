/*
 * Gson model for the header and message text inside a ship-state check response.
 */
package com.renlenor.mybuilder.data.remote.address

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CanUserShipState(
    @Expose
    @SerializedName("header")
    var header: String? = null,

    @Expose
    @SerializedName("message")
    var message: String? = null
)
