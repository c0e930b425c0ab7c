/*
 * Holds the state for picking a call-to-action on a video: the action list, the chosen action, the
 * asset and a keyboard-close signal, each exposed as LiveData. Each getter creates its
 * MutableLiveData on first call and starts loading only then, and later calls return that same
 * instance until clear() nulls it. Actions come from the uploading video's metadata in
 * CreateVideoManager or from a remote metadata.json, while assets come from the local data manager
 * on an IO thread. All Rx subscriptions share one CompositeDisposable, which is disposed in
 * onCleared and replaced in clear().
 */
package com.renlenor.mybuilder.features.add_video.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.data.managers.AppConfigManager
import com.renlenor.mybuilder.data.remote.Asset
import com.renlenor.mybuilder.features.add_video.ActionsFragment
import com.renlenor.mybuilder.features.add_video.adapters.ActionsAdapter
import com.renlenor.mybuilder.features.add_video.models.CreateVideoManager
import com.renlenor.mybuilder.features.add_video.models.MetadataJson

import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class ActionsViewModel : ViewModel() {

    private var action: ActionsFragment.CallToAction? = null

    /**
     * Exists only after closeKeyboard() is called; until then setCloseKeyboard drops its value.
     */
    private var closeKeyboard: MutableLiveData<Boolean>? = null

    var video: ActionsFragment.VideoAttributes? = null
    /**
     * Set only by a successful remote load; the local path and clear() leave it unchanged.
     */
    var metadata: MetadataJson? = null
    var actions: List<ActionsFragment.CallToAction> = mutableListOf()

    /**
     * Stays false while a remote load is pending or after it fails.
     */
    var hasActions = false
    /**
     * A var so clear() can swap in a new one, because a disposed CompositeDisposable would dispose
     * anything added to it later at once.
     */
    private var disposable = CompositeDisposable()

    private var callToActions: MutableLiveData<List<ActionsFragment.CallToAction>>? = null
    private var interaction: MutableLiveData<ActionState>? = null
    private var assetLive: MutableLiveData<Asset>? = null

    enum class ActionState {
        IDLE,
        WEB,
        PHONE,
        FACEBOOK,
        BUY,
        INSTAGRAM,
        EMAIL,
        TWITTER,
        LINKEDIN;

        companion object {

            /**
             * A null action or unknown type gives IDLE; for example, an action whose type is
             * ActionsAdapter.CART maps to BUY.
             */
            fun newState(action: ActionsFragment.CallToAction?): ActionState {
                return when (action?.type) {
                    ActionsAdapter.WEBSITE -> ActionState.WEB
                    ActionsAdapter.CART -> ActionState.BUY
                    ActionsAdapter.PHONE -> ActionState.PHONE
                    ActionsAdapter.EMAIL -> ActionState.EMAIL
                    ActionsAdapter.FACEBOOK -> ActionState.FACEBOOK
                    ActionsAdapter.INSTAGRAM -> ActionState.INSTAGRAM
                    ActionsAdapter.TWITTER -> ActionState.TWITTER
                    ActionsAdapter.LINKEDIN -> ActionState.LINKEDIN
                    else -> ActionState.IDLE
                }
            }

            /**
             * IDLE falls through to R.string.error.
             */
            fun getStateTitleId(state: ActionState): Int {
                return when (state) {
                    ActionState.WEB -> R.string.website
                    ActionState.BUY -> R.string.cart
                    ActionState.PHONE -> R.string.call
                    ActionState.EMAIL -> R.string.email
                    ActionState.FACEBOOK -> R.string.facebook
                    ActionState.INSTAGRAM -> R.string.instagram
                    ActionState.TWITTER -> R.string.twitter
                    ActionState.LINKEDIN -> R.string.linkedin
                    else -> R.string.error
                }
            }
        }


    }

    /**
     * The new state reaches observers only if getActionState() was called earlier, because
     * interaction is null before that.
     */
    fun setAction(action: ActionsFragment.CallToAction?) {
        this.action = action
        interaction?.value = ActionState.newState(action)
        setCloseKeyboard(true)
    }

    /**
     * LiveData setValue must run on the main thread, so call this from there.
     */
    fun getActionState(): LiveData<ActionState> {
        if (interaction == null) {
            interaction = MutableLiveData<ActionState>()
            interaction?.value = ActionState.IDLE
        }

        return interaction!!
    }

    /**
     * The asset is read only on the first call; until clear(), later calls return the cached
     * LiveData even when passed another asset.
     */
    fun getActions(asset: Asset): LiveData<List<ActionsFragment.CallToAction>> {
        if (callToActions == null) {

            callToActions = MutableLiveData()

            // The local path fills the list at once, while the remote path leaves it without a
            // value until the response arrives.
            if (asset.isLocalNfusz) {

                val uploading = CreateVideoManager.getUploadingVideo()
                val metadata = uploading.metadata

                callToActions?.value = metadata.callToActions
                hasActions = metadata.callToActions.isNotEmpty()

            } else {

                loadCallToActions(asset)
            }

        }

        return callToActions!!
    }

    private fun loadCallToActions(asset: Asset) {

        val config = AppConfigManager.getInstance()
        // With no config data or base URL, nothing is requested and the list never gets a value.
        val url = config.nfuszData?.baseUrl?.replace(
                "{uuid}",
                asset.nfuszId ?: ""
        )

        url?.let {

            disposable.add(App.apiManager.apiService
                    .getMetadata("${url}metadata.json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<MetadataJson>() {
                        override fun onSuccess(metadataJson: MetadataJson) {

                            metadata = metadataJson
                            callToActions?.value = metadataJson.callToActions

                            hasActions = metadataJson.callToActions.isNotEmpty()

                        }

                        // Failures are only logged, so the list and hasActions keep their previous
                        // values.
                        override fun onError(e: Throwable) {
                            e.printStackTrace()
                        }

                    }))
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposable.dispose()
    }

    /**
     * A key containing nfusz_ is looked up as it is, and any other key is prefixed, so 12 becomes
     * video_12; only the first call's key counts until clear().
     */
    fun getAsset(asset: String): LiveData<Asset> {

        if (assetLive == null) {

            assetLive = MutableLiveData()

            if (asset.contains("nfusz_")) {
                loadNfuszAsset(asset)
            } else {
                loadAsset(asset)
            }

        }

        return assetLive!!
    }

    private fun loadNfuszAsset(asset: String) {

        // The lookup runs on an IO thread and the result is delivered on the main thread, where
        // assetLive can be set.
        disposable.add(Single.create(SingleOnSubscribe<Asset> {

            try {

                val item = App.dataManager
                        .getItem(
                                Asset::class.java,
                                "key",
                                asset
                        )

                // A missing item becomes an error, so assetLive never gets a value.
                if (item != null) {
                    it.onSuccess(item)
                } else {
                    it.onError(NullPointerException())
                }

            } catch (e: Exception) {

                // An error is sent only while a subscriber remains; after disposal it is just
                // printed.
                if (!it.isDisposed)
                    it.onError(e)
                else e.printStackTrace()
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Asset>() {
                    override fun onSuccess(t: Asset) {

                        assetLive?.value = t
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                }))

    }

    /**
     * Same flow as loadNfuszAsset, except the key gets the video_ prefix.
     */
    private fun loadAsset(asset: String) {
        disposable.add(Single.create(SingleOnSubscribe<Asset> {

            try {

                val item = App.dataManager
                        .getItem(
                                Asset::class.java,
                                "key",
                                "video_$asset"
                        )

                if (item != null) {
                    it.onSuccess(item)
                } else {
                    it.onError(NullPointerException())
                }

            } catch (e: Exception) {

                if (!it.isDisposed)
                    it.onError(e)
                else e.printStackTrace()
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Asset>() {
                    override fun onSuccess(t: Asset) {

                        assetLive?.value = t
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                }))
    }

    fun getCurrentAction(): ActionsFragment.CallToAction? {
        return action
    }

    /**
     * Cancels pending loads and nulls the LiveData, so the next getter calls build new instances
     * and load again; observers of the old instances get no more updates.
     */
    fun clear() {
        video = null
        actions = mutableListOf()
        hasActions = false

        disposable.dispose()
        disposable = CompositeDisposable()

        callToActions = null
        interaction = null
        action = null
        assetLive = null
    }

    /**
     * Created lazily; it has no value until setCloseKeyboard runs after this call.
     */
    fun closeKeyboard(): LiveData<Boolean> {
        if(closeKeyboard == null) {
            closeKeyboard = MutableLiveData()
        }
        return closeKeyboard!!
    }

    fun setCloseKeyboard(show:Boolean) {
        closeKeyboard?.value = show
    }


}
