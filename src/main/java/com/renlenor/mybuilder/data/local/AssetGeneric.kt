package com.renlenor.mybuilder.data.local

import com.renlenor.mybuilder.data.remote.Asset
import com.renlenor.mybuilder.features.samples.data.Sample

/**
 * The fields that assets and samples share, for analytics and the buy links.
 */
class AssetGeneric(val id: String?, val key: String?, val title: String?, val type: String?, var url: String?) {

    constructor(asset: Asset) : this(asset.id, asset.key, asset.title, asset.type, asset.previewUrl)

    constructor(sample: Sample) : this(sample.id, sample.key, sample.title, "myship_asset", sample.previewUrl)
}
