package com.renlenor.mybuilder.features.news_feed

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Loads a feed page by page into its own adapter. Page 1 replaces what was loaded; a later page is
 * added to it.
 */
abstract class FeedLoader {

    /**
     * The page to load next, or 0 once the last page has come.
     */
    var nextPage = 1
        private set

    var isLoading = false
        private set

    protected abstract val adapter: RecyclerView.Adapter<*>

    abstract fun isEmpty(): Boolean

    /**
     * Emits once the page is shown; the caller chooses the thread the page is fetched on.
     */
    abstract fun loadPageObservable(page: Int): Observable<Boolean>

    /**
     * Shows this loader's items in the list. The list's tag points back at the loader, for the
     * PageScrollListener.
     */
    fun initList(recyclerView: RecyclerView) {
        recyclerView.adapter = adapter
        recyclerView.tag = this
    }

    open fun reset() {
        nextPage = 1
    }

    /**
     * Fetches a page and hands it to show on the main thread; show answers whether more pages may
     * follow. After a failed page no further page is asked for until a reset.
     */
    protected fun <T> loadPage(page: Int, fetch: Observable<T>, show: (T) -> Boolean): Observable<Boolean> {
        isLoading = true
        return fetch.observeOn(AndroidSchedulers.mainThread())
            .map { result ->
                val more = show(result)
                nextPage = if (more) page + 1 else 0
                true
            }
            .doOnError { nextPage = 0 }
            .doFinally { isLoading = false }
    }
}
