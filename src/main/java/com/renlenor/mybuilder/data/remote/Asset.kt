package com.renlenor.mybuilder.data.remote

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.renlenor.mybuilder.features.add_video.models.CreateVideoInfo
import com.renlenor.mybuilder.features.add_video.models.CreateVideoManager

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A media asset, stored by its key ("video_<id>" for videos). A local nfusz asset stands for a video
 * that is still being uploaded: its key is "nfusz_<uuid>" and nfuszId the uuid of its upload.
 */
open class Asset(
        @PrimaryKey @Expose @SerializedName("key") var key: String? = null,
        @Expose @SerializedName("id") var id: String? = null,
        @Expose @SerializedName("title") var title: String? = null,
        @Expose @SerializedName("asset_type") var type: String? = null,
        @Expose @SerializedName("description") var description: String? = null,
        @Expose @SerializedName("preview_url") var previewUrl: String? = null,
        @Expose @SerializedName("removed") var isRemoved: Int = 0,
        @Expose @SerializedName("is_local_nfusz") var isLocalNfusz: Boolean = false,
        @Expose @SerializedName("nfusz_id") var nfuszId: String? = null) : RealmObject() {

    /**
     * The local asset of a video being uploaded, with the info saved for it.
     */
    constructor(manager: CreateVideoManager?, info: CreateVideoInfo?) : this(manager?.assetId, manager?.assetId,
            info?.title, "video", info?.description, manager?.videoPath, 0, true, manager?.id)
}
