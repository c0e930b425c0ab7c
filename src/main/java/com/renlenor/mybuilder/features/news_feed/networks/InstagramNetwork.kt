/*
 * Builds one page of Instagram feed items by downloading the configured profile page with the
 * given OkHttp client and reading the JSON embedded in its HTML. loadPage cuts that JSON out,
 * parses it with Gson into InstagramBase, walks the profile's timeline media edges and turns each
 * captioned post into a DefaultSocialFeedItem. It also stores the last post id for the next page
 * number in mPagesIds. Missing configuration, a failed response, absent markers or malformed JSON
 * give an empty list, while an IOException from the call reaches the caller.
 */
package com.renlenor.mybuilder.features.news_feed.networks

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.data.managers.AppConfigManager
import com.renlenor.mybuilder.features.news_feed.data.instagram_http.InstagramBase

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

class InstagramNetwork(ctx: Context, client: OkHttpClient) : SocialNetwork(ctx, client) {

    /**
     * Keyed by page number; holds the id of the last post on the page before it, or null when that
     * post had no id.
     */
    @SuppressLint("UseSparseArrays")
    private val mPagesIds = HashMap<Int, String?>()

    @Throws(IOException::class)
    override fun loadPage(page: Int, countPerPage: Int): List<SocialFeedItem> {
        if (AppConfigManager.INSTAGRAM_URL() == null) {
            Log.w(TAG, "No data for Instagram Feed")
            return emptyList()
        }
        val url = AppConfigManager.INSTAGRAM_URL()!!
        val parts: Array<String> = url.split("[/]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val accountName = if (parts.size > 3) parts[3] else "monat"

        val request = Request.Builder()
                .url(url)
                .get()
                .addHeader("content-type", "application/json")
                .build()

        val response = mOkHttpClient.newCall(request).execute()
        val body = response.body()

        if (!response.isSuccessful) {
            Log.e(TAG, "Response isn't successful")
            response.close()
            return emptyList()
        }

        val gson = Gson()
        var responseBody: InstagramBase?

        try {
            body?.let { bd ->
                val bodyString = bd.string()

                // The page is HTML. Only the JSON between this prefix and the first suffix after
                // it is parsed.
                val markerPrefix = "<script type=\"text/javascript\">window._sharedData = "
                val markerSuffix = ";</script>"

                val start = bodyString.indexOf(markerPrefix)
                // Searching from start picks the first suffix after the prefix; when the prefix is
                // absent, start is -1 and the check below returns an empty list.
                val end = bodyString.indexOf(markerSuffix, start)

                if (start == -1 || end == -1)
                    return emptyList()

                val responseString = bodyString.substring(start + markerPrefix.length, end)

                responseBody = gson.fromJson(responseString, InstagramBase::class.java)
                val entryData = responseBody!!.entryData
                val items = ArrayList<SocialFeedItem>()

                with(entryData?.profilePage?.firstOrNull()?.graphql?.user?.edgeOwnerToTimelineMedia?.edges) {
                    this?.forEach { item ->
                        val node = item.node

                        val edges = node?.edgeMediaToCaption?.edges

                        // Posts with no caption edge are skipped, so a page can yield fewer items
                        // than it has posts.
                        if (edges != null && edges.isNotEmpty()) {
                            val caption = edges[0].node
                            // The timestamp is in seconds and is turned into milliseconds, so
                            // 1500000000 gives 1500000000000; with no timestamp, the current time
                            // is used.
                            items.add(DefaultSocialFeedItem(accountName,
                                    R.drawable.ic_instagram_circle_gray,
                                    caption?.text,
                                    String.format("https://www.instagram.com/p/%s/?taken-by=%s",
                                            node?.shortcode,
                                            accountName),
                                    node?.thumbnailSrc,
                                    (node?.takenAtTimestamp ?: (System.currentTimeMillis() / 1000)) * 1000

                            ))
                        }
                    }

                    if (this != null && this.isNotEmpty())
                        // Loading page 2 stores the last post id under key 3.
                        this@InstagramNetwork.mPagesIds[page + 1] = this[this.size - 1].node?.id
                }

                return items

            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }

        // Reached when the body is null or Gson rejects the extracted JSON.
        return emptyList()
    }

    companion object {
        private val TAG = InstagramNetwork::class.java.simpleName
    }
}
