package com.renlenor.mybuilder.features.news_feed.networks

import android.content.Context

import java.io.IOException

import okhttp3.OkHttpClient

/**
 * A social network whose posts the Social tab shows.
 */
abstract class SocialNetwork(protected val context: Context, protected val mOkHttpClient: OkHttpClient) {

    /**
     * The posts of one page (pages count from 1); runs on the caller's thread.
     */
    @Throws(IOException::class)
    abstract fun loadPage(page: Int, countPerPage: Int): List<SocialFeedItem>
}
