/*
 * Gson model for header and message text, used for both the warning and error parts of address
 * verification.
 */
package com.renlenor.mybuilder.data.remote.address

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ErrorVerifiedAddress (
    @Expose
    @SerializedName("header")
    var header: String? = null,

    @Expose
    @SerializedName("message")
    var message: String? = null
)
