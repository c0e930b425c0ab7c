/*
 * One market as the API lists it: its id, its display name and, when given, the address of its
 * flag image.
 */
package com.renlenor.mybuilder.data.remote.markets

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Market(
    @Expose
    @SerializedName("id")
    val id: String = "",

    @Expose
    @SerializedName("name")
    val name: String = "",

    @Expose
    @SerializedName("flag_url")
    val flagUrl: String? = null
)
