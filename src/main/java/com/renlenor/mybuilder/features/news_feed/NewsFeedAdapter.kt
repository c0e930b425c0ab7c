/*
 * Binds message items to rows of title and text and, on a tap, passes the listener the item, the
 * tapped row and an action code chosen from the item's type. setItems replaces the whole list and
 * redraws every row, which is how NewsFeedLoader applies its filter.
 */
package com.renlenor.mybuilder.features.news_feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.features.news_feed.data.MessageItem
import com.renlenor.mybuilder.interfaces.ItemClickListener

/**
 * The rows of the news feed. A tap reports the item with the action its type stands for.
 */
class NewsFeedAdapter : RecyclerView.Adapter<NewsFeedAdapter.ViewHolder>() {

    private var items: List<MessageItem> = emptyList()

    /**
     * With no listener set, taps do nothing.
     */
    var listener: ItemClickListener<MessageItem, View, Int>? = null

    fun setItems(items: List<MessageItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_news_feed, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.message.title
        holder.text.text = item.message.text
        // The action code is worked out at tap time from the item bound to this row.
        holder.itemView.setOnClickListener { listener?.onItemClicked(item, it, actionOf(item)) }
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.news_item_title)
        val text: TextView = view.findViewById(R.id.news_item_text)
    }

    companion object {
        const val ACTION_INTERACTIONS = 125
        const val ACTION_ASSET = 321
        const val ACTION_CONTACT = 123
        const val ACTION_ASSET_BY_TRIGGER = 124

        /**
         * Interaction, asset and contact items map to codes of their own; an item of any other
         * type gets ACTION_ASSET_BY_TRIGGER.
         */
        @JvmStatic
        fun actionOf(item: MessageItem) = when (item.type) {
            MessageItem.TYPE_INTERACTION -> ACTION_INTERACTIONS
            MessageItem.TYPE_ASSET -> ACTION_ASSET
            MessageItem.TYPE_CONTACT -> ACTION_CONTACT
            else -> ACTION_ASSET_BY_TRIGGER
        }
    }
}
