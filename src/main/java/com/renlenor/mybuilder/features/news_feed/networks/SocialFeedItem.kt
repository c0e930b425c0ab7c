package com.renlenor.mybuilder.features.news_feed.networks

import android.view.View

import androidx.annotation.LayoutRes

/**
 * A post as the Social tab shows it: a row of its own layout, filled by the post.
 */
interface SocialFeedItem {

    /**
     * The post's address, which also tells posts apart.
     */
    val link: String

    val timeMillis: Long

    @get:LayoutRes
    val layoutRes: Int

    fun bind(view: View)
}
