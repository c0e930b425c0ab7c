package com.renlenor.mybuilder.data.remote.assets

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The details of one asset, as its detail screen shows them and a video to edit is stored.
 */
class AssetDetail(
    @Expose
    @SerializedName("id")
    val id: String? = null,

    @Expose
    @SerializedName("title")
    val title: String? = null,

    @Expose
    @SerializedName("description")
    val description: String? = null,

    @Expose
    @SerializedName("preview_url")
    val previewUrl: String? = null,

    @Expose
    @SerializedName("nfusz_id")
    val nfuszId: String? = null
)
