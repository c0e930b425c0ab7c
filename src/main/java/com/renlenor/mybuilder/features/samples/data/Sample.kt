package com.renlenor.mybuilder.features.samples.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A product sample (an asset of type myship_asset) that can be sent to contacts. Its key is the
 * trigger that messages and screens name it by, e.g. "myship_asset_12".
 */
class Sample(
    @Expose @SerializedName("id") var id: String? = null,
    @Expose @SerializedName("key") var key: String? = null,
    @Expose @SerializedName("title") var title: String? = null,
    @Expose @SerializedName("preview_url") var previewUrl: String? = null,
    /**
     * True when the sample cannot be shipped to some states, so each address is checked first.
     */
    @Expose @SerializedName("is_restricted_states") var isRestrictedStates: Boolean = false
)
