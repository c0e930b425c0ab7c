package com.renlenor.mybuilder.features.news_feed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks the fragment for the next page of the list's loader when the list shows one of its last
 * rows, unless a page is loading or the last one has come.
 */
class PageScrollListener(private val fragment: NewsFeedFragment, private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val loader = recyclerView.tag as? FeedLoader ?: return
        if (!loader.isLoading && loader.nextPage > 1 &&
            layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - THRESHOLD) {
            fragment.loadPage(loader.nextPage)
        }
    }

    companion object {
        private const val THRESHOLD = 3
    }
}
