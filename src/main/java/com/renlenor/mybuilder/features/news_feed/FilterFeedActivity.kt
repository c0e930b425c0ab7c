/*
 * Builds one checkbox per message type, checked while that type is shown, and keeps the set of
 * hidden types in private shared preferences. Each toggle rewrites the stored set, and
 * getHiddenTypes reads it back for the feed's filter, where an empty set means that every type is
 * shown.
 */
package com.renlenor.mybuilder.features.news_feed

import android.content.Context
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseActivity
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.features.news_feed.data.MessageItem

/**
 * Chooses the message types that the news feed shows. Each change is saved at once; the feed
 * reads the choice back when it filters.
 */
class FilterFeedActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_feed)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = LocalizationManager.translate(getString(R.string.news_filter))
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        toolbar.setNavigationOnClickListener { finish() }

        // A mutable copy, since a set returned by SharedPreferences must not be changed in place.
        val hidden = getHiddenTypes(this).toMutableSet()
        val container = findViewById<LinearLayout>(R.id.filter_types)
        TYPE_NAMES.forEach { (type, name) ->
            container.addView(CheckBox(this).apply {
                text = LocalizationManager.translate(getString(name))
                isChecked = type !in hidden
                setOnCheckedChangeListener { _, checked ->
                    if (checked) hidden.remove(type) else hidden.add(type)
                    // A new HashSet is written each time, so the stored value is never the set
                    // that this listener goes on changing.
                    preferences(context).edit().putStringSet(KEY_HIDDEN_TYPES, HashSet(hidden)).apply()
                }
            })
        }
    }

    companion object {
        private const val PREFERENCES = "news_feed_filter"
        private const val KEY_HIDDEN_TYPES = "hidden_types"

        /**
         * A linked map keeps this order for the checkboxes.
         */
        private val TYPE_NAMES = linkedMapOf(
            MessageItem.TYPE_INTERACTION to R.string.news_type_interaction,
            MessageItem.TYPE_ASSET to R.string.news_type_asset,
            MessageItem.TYPE_CONTACT to R.string.news_type_contact,
            MessageItem.TYPE_NOTIFICATION to R.string.news_type_notification)

        /**
         * The same private file is written by the checkboxes and read by getHiddenTypes; while
         * nothing is stored there it yields an empty set, so every type starts checked.
         */
        private fun preferences(context: Context) = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

        /**
         * The message types the user chose not to see; none at first.
         */
        @JvmStatic
        fun getHiddenTypes(context: Context): Set<String> =
            preferences(context).getStringSet(KEY_HIDDEN_TYPES, null) ?: emptySet()
    }
}
