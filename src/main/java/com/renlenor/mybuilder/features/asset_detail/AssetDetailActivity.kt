/*
 * Opens with the title passed in the intent, then asks the API for the asset's details. When they
 * arrive, the title, description and picture are filled in. A failed request only shows a toast,
 * and the screen stays open.
 */
package com.renlenor.mybuilder.features.asset_detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseActivity
import com.renlenor.mybuilder.utils.ErrorType
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The title, description and picture of one asset.
 */
class AssetDetailActivity : BaseActivity() {

    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_asset_detail)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Shown straight away; the fetched title replaces it later.
        toolbar.title = intent.getStringExtra(EXTRA_TITLE)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        toolbar.setNavigationOnClickListener { finish() }

        // A missing id is sent as an empty string.
        disposable.add(App.apiManager.apiService.getAssetDetails(intent.getStringExtra(EXTRA_ASSET_ID) ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ asset ->
                toolbar.title = asset.title
                findViewById<TextView>(R.id.asset_title).text = asset.title
                findViewById<TextView>(R.id.asset_description).text = asset.description
                // Picasso loads the preview in the background and fills the ImageView when it
                // arrives.
                Picasso.get().load(asset.previewUrl).into(findViewById<ImageView>(R.id.asset_image))
            }, { Toast.makeText(this, ErrorType.newInstance(it).message, Toast.LENGTH_LONG).show() }))
    }

    override fun onDestroy() {
        // Disposing drops a response still on its way, so it touches no views after the screen is
        // gone.
        disposable.dispose()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_ASSET_ID = "extra_asset_id"
        private const val EXTRA_TITLE = "extra_title"

        /**
         * Opens the asset with this id or key. The title shows until the details come; the request
         * code comes back to the activity with the result.
         */
        @JvmStatic
        fun openDetailsActivity(activity: Activity, assetId: String, title: String?, requestCode: Int) {
            val intent = Intent(activity, AssetDetailActivity::class.java)
            intent.putExtra(EXTRA_ASSET_ID, assetId)
            intent.putExtra(EXTRA_TITLE, title)
            // This activity sets no result, so the caller gets RESULT_CANCELED when it closes.
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
