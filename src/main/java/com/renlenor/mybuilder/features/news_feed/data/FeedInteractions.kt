/*
 * Gson model wrapping the list of Interaction entries found under the JSON key "interactions".
 */
package com.renlenor.mybuilder.features.news_feed.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FeedInteractions (

    @Expose
    @SerializedName("interactions")
    var interactions: List<Interaction>

)
