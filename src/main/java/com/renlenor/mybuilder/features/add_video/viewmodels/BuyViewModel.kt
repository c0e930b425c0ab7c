/*
 * Holds the buy screen's state as LiveData: an asset picked for buying, one picked for the
 * website, and a Buy mode that setAction moves to BACK. Each stream is created lazily by its
 * getter, and setters write through null-safe calls, so a value is posted only after that getter
 * has run.
 */
package com.renlenor.mybuilder.features.add_video.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.data.local.AssetGeneric
import com.renlenor.mybuilder.data.remote.Asset

import io.reactivex.disposables.CompositeDisposable

class BuyViewModel : ViewModel() {
    private val disposable = CompositeDisposable()
    private var asset: MutableLiveData<AssetGeneric>? = null
    private var assetWebsite: MutableLiveData<AssetGeneric>? = null
    private var buyView: MutableLiveData<Buy>? = null

    val buyLink: LiveData<AssetGeneric>
        get() {
            if (asset == null)
                asset = MutableLiveData()
            return asset!!
        }

    val websiteLink: LiveData<AssetGeneric>
        get() {
            if (assetWebsite == null)
                assetWebsite = MutableLiveData()
            return assetWebsite!!
        }

    enum class Buy {
        IDLE,
        WEBSITE,
        BUY, BACK
    }

    fun startViewAll(): LiveData<Buy> {
        if (buyView == null) {
            buyView = MutableLiveData()
            buyView?.value = Buy.IDLE
        }
        return buyView!!
    }

    fun setAction(asset: AssetGeneric?, buy: Boolean = true) {
        if (asset != null) {
            // Looks up the stored Asset with the same key and copies its previewUrl into the
            // passed asset's url, changing the caller's object before it is posted.
            val item = App.dataManager.getItem(Asset::class.java, "key", asset.key)
            if (item != null)
                asset.url = item.previewUrl
            if (buy)
                this.asset?.value = asset
            else
                assetWebsite?.value = asset
            buyView?.value = Buy.BACK
        }

    }

    fun initBuyView(openViewAll: Buy?) {
        if (buyView == null)
            buyView = MutableLiveData()
        // Overwrites any mode, even a null argument, unlike startViewAll, which sets IDLE only on
        // first creation.
        buyView?.value = openViewAll
    }

    override fun onCleared() {
        super.onCleared()
        disposable.dispose()
    }
}
