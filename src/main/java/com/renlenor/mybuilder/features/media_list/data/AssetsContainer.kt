package com.renlenor.mybuilder.features.media_list.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.renlenor.mybuilder.features.samples.data.Sample

/**
 * Gson body of the assets index; the samples index (assets of type myship_asset) is read as
 * samples.
 */
class AssetsContainer(
    @Expose @SerializedName("assets") var assets: List<Sample>? = null
)
