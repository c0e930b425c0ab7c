package com.renlenor.mybuilder.features.news_feed

import android.content.Context

import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.features.news_feed.data.MessageItem

import io.reactivex.Observable

/**
 * The messages of one contact (the user id), or of all contacts when it is null, shown through a
 * filter: the message types chosen in FilterFeedActivity, and a predicate of the tab.
 */
class NewsFeedLoader(context: Context, private val userId: String?) : FeedLoader() {

    private val context = context.applicationContext
    private val items = ArrayList<MessageItem>()
    private var predicate: ((MessageItem) -> Boolean)? = null

    public override val adapter = NewsFeedAdapter()

    override fun isEmpty() = adapter.itemCount == 0

    override fun reset() {
        super.reset()
        items.clear()
        filter()
    }

    override fun loadPageObservable(page: Int): Observable<Boolean> =
        loadPage(page, App.apiManager.apiService.getMessages(page, PAGE_SIZE, 1, userId ?: "")) { list ->
            val messages = list.messages.orEmpty()
            if (page == 1) {
                items.clear()
            }
            messages.mapTo(items) { MessageItem(it) }
            filter()
            messages.size >= PAGE_SIZE
        }

    /**
     * Shows only the items the predicate accepts (all of them for null) among the chosen types.
     */
    fun filter(predicate: ((MessageItem) -> Boolean)?) {
        this.predicate = predicate
        filter()
    }

    fun filter() {
        val hidden = FilterFeedActivity.getHiddenTypes(context)
        adapter.setItems(items.filter { it.type !in hidden && predicate?.invoke(it) != false })
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
