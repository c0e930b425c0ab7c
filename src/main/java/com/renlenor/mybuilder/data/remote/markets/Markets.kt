/*
 * The market list from the API; null when the response carries no markets key.
 */
package com.renlenor.mybuilder.data.remote.markets

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Markets(
    @Expose
    @SerializedName("markets")
    val markets: List<Market>? = null
)
