package com.renlenor.mybuilder.features.samples.data.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.renlenor.mybuilder.features.samples.data.Server

/**
 * The answer to an order: whether it went through, and the server's message when it did not.
 */
class PaymentResponse(
    @Expose @SerializedName("success") var success: Boolean = false,
    @Expose @SerializedName("message") var message: String? = null,
    @Expose @SerializedName("server") var server: Server? = null
)
