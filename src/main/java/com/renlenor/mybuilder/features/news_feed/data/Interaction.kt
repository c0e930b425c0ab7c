/*
 * Gson model of one interaction entry, with each field bound to the JSON key of the same name and
 * every value, the created time included, kept as a string.
 */
package com.renlenor.mybuilder.features.news_feed.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Interaction (

    @Expose
    @SerializedName("id")
    val id: String,

    @Expose
    @SerializedName("title")
    val title: String,

    @Expose
    @SerializedName("type")
    val type: String,

    @Expose
    @SerializedName("detail")
    val detail: String,

    @Expose
    @SerializedName("created")
    val created: String

)
