/*
 * Merges the posts of every configured social network into one list sorted by time, adding pages
 * as FeedLoader asks for them. A page counts as the last once it brings no post whose link is not
 * yet listed.
 */
package com.renlenor.mybuilder.features.news_feed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renlenor.mybuilder.features.news_feed.networks.InstagramNetwork
import com.renlenor.mybuilder.features.news_feed.networks.SocialFeedItem
import com.renlenor.mybuilder.features.news_feed.networks.SocialNetwork

import io.reactivex.Observable

import okhttp3.OkHttpClient

/**
 * The posts of the social networks, newest first.
 */
class SocialFeedLoader(context: Context) : FeedLoader() {

    private val networks: List<SocialNetwork> = listOf(InstagramNetwork(context.applicationContext, OkHttpClient()))

    override val adapter = Adapter()

    override fun isEmpty() = adapter.items.isEmpty()

    override fun reset() {
        super.reset()
        adapter.items.clear()
        adapter.notifyDataSetChanged()
    }

    override fun loadPageObservable(page: Int): Observable<Boolean> =
        loadPage(page, Observable.fromCallable { networks.flatMap { it.loadPage(page, COUNT_PER_PAGE) } }) { posts ->
            if (page == 1) {
                adapter.items.clear()
            }
            // A network that cannot page serves its posts again: only new posts are added, and
            // none means the end.
            val fresh = posts.filter { post -> adapter.items.none { it.link == post.link } }
            // Posts are matched by link. For example, if page 2 returns the same 20 posts as page
            // 1, fresh is empty and nextPage becomes 0.
            adapter.items.addAll(fresh)
            // Sorting after each merge keeps the list newest first, even when a later page brings
            // newer posts.
            adapter.items.sortByDescending { it.timeMillis }
            adapter.notifyDataSetChanged()
            fresh.isNotEmpty()
        }

    /**
     * Each post fills a row of its own layout.
     */
    class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val items = ArrayList<SocialFeedItem>()

        /**
         * The layout resource doubles as the view type, so onCreateViewHolder inflates the
         * viewType it is given.
         */
        override fun getItemViewType(position: Int) = items[position].layoutRes

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = items[position].bind(holder.itemView)

        override fun getItemCount() = items.size
    }

    companion object {
        private const val COUNT_PER_PAGE = 20
    }
}
