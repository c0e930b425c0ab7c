package com.renlenor.mybuilder.features.samples.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * What sending a sample to a list of recipients costs: the credits it takes of those available,
 * and the amount (in cents) left to pay for the recipients the credits do not cover.
 */
class DetailedCharges(
    @Expose @SerializedName("credits_used") var creditsUsed: Int = 0,
    @Expose @SerializedName("credits_available") var creditsAvailable: Int = 0,
    @Expose @SerializedName("amount") var amount: Int = 0,
    @Expose @SerializedName("server") var server: Server? = null
) {
    /**
     * True when the credits pay for every recipient.
     */
    fun isCovered() = amount <= 0
}
