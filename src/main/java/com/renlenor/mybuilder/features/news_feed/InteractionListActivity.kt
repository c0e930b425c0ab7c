/*
 * Opens from a message passed as a Parcelable extra, shows its title in the toolbar and fetches
 * the interactions named by its detail id, filling a plain list once they arrive. The request runs
 * on the io scheduler and answers on the main thread, and a failure is shown as a long toast with
 * the message built by ErrorType. The request is disposed in onDestroy.
 */
package com.renlenor.mybuilder.features.news_feed

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseActivity
import com.renlenor.mybuilder.features.news_feed.data.Interaction
import com.renlenor.mybuilder.features.news_feed.data.Message
import com.renlenor.mybuilder.utils.ErrorType

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The interactions of the contact with the asset that an interaction message is about.
 */
class InteractionListActivity : BaseActivity() {

    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interaction_list)

        // A missing extra leaves the title null and the ids empty.
        val message = intent.getParcelableExtra<Message>(EXTRA_MESSAGE)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = message?.title
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        toolbar.setNavigationOnClickListener { finish() }

        // The detail id of an interaction message is "<contact id>|<asset id>".
        val ids = message?.detailId?.split("|").orEmpty()
        val list = findViewById<ListView>(R.id.interaction_list)
        // The asset id is passed first and the contact id second, and a missing part becomes an
        // empty string. For example, the detail id "c7|a3" calls getFeedInteractions("a3", "c7"),
        // and "c7" alone calls it with "" and "c7".
        disposable.add(App.apiManager.apiService.getFeedInteractions(ids.getOrElse(1) { "" }, ids.getOrElse(0) { "" })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list.adapter = InteractionAdapter(it.interactions) },
                { Toast.makeText(this, ErrorType.newInstance(it).message, Toast.LENGTH_LONG).show() }))
    }

    override fun onDestroy() {
        // Disposing before the activity is gone keeps a late answer from setting an adapter or
        // showing a toast.
        disposable.dispose()
        super.onDestroy()
    }

    private inner class InteractionAdapter(interactions: List<Interaction>) :
        ArrayAdapter<Interaction>(this@InteractionListActivity, R.layout.list_item_interaction, interactions) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses the recycled row when there is one and otherwise inflates a new row.
            val view = convertView ?: layoutInflater.inflate(R.layout.list_item_interaction, parent, false)
            val interaction = getItem(position)!!
            view.findViewById<TextView>(R.id.interaction_title).text = interaction.title
            view.findViewById<TextView>(R.id.interaction_detail).text = interaction.detail
            view.findViewById<TextView>(R.id.interaction_created).text = interaction.created
            return view
        }
    }

    companion object {
        const val EXTRA_MESSAGE = "extra::message"
    }
}
