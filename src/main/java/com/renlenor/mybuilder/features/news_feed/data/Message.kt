package com.renlenor.mybuilder.features.news_feed.data

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * One message of the news feed as the API sends it. The detail id holds the ids the message is
 * about, joined by "|": "<contact id>|<asset id>" for an interaction, "<contact id>" for a contact,
 * "<asset id>" for an asset. The trigger names what raised it (an asset key, or
 * "request_sample_<sample key>").
 */
@Parcelize
class Message(
    @Expose
    @SerializedName("id")
    val id: String? = null,

    @Expose
    @SerializedName("type")
    val type: String? = null,

    @Expose
    @SerializedName("title")
    val title: String? = null,

    @Expose
    @SerializedName("text")
    val text: String? = null,

    @Expose
    @SerializedName("detail_id")
    val detailId: String? = null,

    @Expose
    @SerializedName("trigger")
    val trigger: String? = null,

    @Expose
    @SerializedName("is_reminder")
    val reminder: Boolean = false
) : Parcelable {

    /**
     * One page of messages, newest first; a page shorter than the limit asked for is the last.
     */
    class MessageList(
        @Expose
        @SerializedName("messages")
        val messages: List<Message>? = null
    )
}
