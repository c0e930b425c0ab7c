/*
 * Coordinates the add-video flow: LiveData streams tell the UI which step to open (trim, info page
 * variants, actions) and how a save, edit or removal ended, while mUuid and assetId tie the work
 * to one upload. Each stream is created lazily by its getter, and setters post through null-safe
 * calls, so observers must subscribe before values are set. setActionsFragment stores mUuid,
 * listenForUploadFinish fills assetId when the matching upload finishes, and createVideo or
 * removeVideo then branch on that id. Ids containing "nfusz_" are handled locally, and other ids
 * go through the remote API.
 */
package com.renlenor.mybuilder.features.add_video.viewmodels

import android.content.Context
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.data.managers.AppConfigManager
import com.renlenor.mybuilder.data.remote.Asset
import com.renlenor.mybuilder.features.add_video.ActionsFragment
import com.renlenor.mybuilder.features.add_video.models.CreateVideoInfo
import com.renlenor.mybuilder.features.add_video.models.CreateVideoManager
import com.renlenor.mybuilder.features.add_video.models.MetadataJson
import com.renlenor.mybuilder.features.launch_steps.data.launch_step.RequestStatus
import com.renlenor.mybuilder.utils.LocalizationUtils
import com.renlenor.mybuilder.utils.bus.RxBus
import com.renlenor.mybuilder.utils.bus.RxEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.realm.RealmList

class TrimViewModel : ViewModel() {

    /**
     * Read by listenForUploadFinish and createVideo; reading it before setActionsFragment assigns
     * it throws UninitializedPropertyAccessException.
     */
    lateinit var mUuid: String
    private var assetId: String? = null

    private var infoPageFragment: MutableLiveData<String>? = null
    private var infoPageFragmentLocal: MutableLiveData<String>? = null
    private var infoPageFragmentUrl: MutableLiveData<String>? = null
    private var interaction: MutableLiveData<Uri>? = null
    private var actionsFragment: MutableLiveData<String>? = null
    private var removed: MutableLiveData<Boolean>? = null
    private var saved: MutableLiveData<Boolean>? = null
    private var edited: MutableLiveData<Boolean>? = null

    private val disposable = CompositeDisposable()

    fun getAssetId() = assetId

    fun setAssetId(assetId: String?) {
        this.assetId = assetId
    }

    fun isVideoRemoved(): LiveData<Boolean> {
        if (removed == null)
            removed = MutableLiveData()
        return removed!!
    }

    fun isVideoSaved(): LiveData<Boolean> {
        if (saved == null)
            saved = MutableLiveData()
        return saved!!
    }

    fun isVideoEdited(): LiveData<Boolean> {
        if (edited == null)
            edited = MutableLiveData()
        return edited!!
    }

    fun startTrimFragment(): LiveData<Uri> {
        if (interaction == null)
            interaction = MutableLiveData()
        return interaction!!
    }

    fun startInfoPageFragment(): LiveData<String> {
        if (infoPageFragment == null)
            infoPageFragment = MutableLiveData()
        return infoPageFragment!!
    }

    fun startInfoPageFragmentUrl(): LiveData<String> {
        if (infoPageFragmentUrl == null)
            infoPageFragmentUrl = MutableLiveData()
        return infoPageFragmentUrl!!
    }

    fun startInfoPageFragmentLocal(): LiveData<String> {
        if (infoPageFragmentLocal == null)
            infoPageFragmentLocal = MutableLiveData()
        return infoPageFragmentLocal!!
    }

    /**
     * A null path is ignored; otherwise it is parsed into a Uri for the trim screen.
     */
    fun setStartTrimFragment(path: String?) {
        if (path != null)
            interaction?.value = Uri.parse(path)
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes running edit and remove requests and the bus subscription, but leaves the
        // container reusable.
        disposable.clear()
    }

    fun startActionsFragment(): LiveData<String> {
        if (actionsFragment == null)
            actionsFragment = MutableLiveData()
        return actionsFragment!!
    }

    fun setInfoPageFragment(filePath: String?) {
        if (filePath != null)
            infoPageFragment?.value = filePath
    }


    fun setInfoPageFragmentUrl(filePath: String?) {
        if (filePath != null)
            infoPageFragmentUrl?.value = filePath
    }

    fun setInfoPageFragmentLocal(filePath: String?) {
        if (filePath != null)
            infoPageFragmentLocal?.value = filePath
    }

    /**
     * The uuid is kept only when a path is given, so a null path leaves mUuid unchanged.
     */
    fun setActionsFragment(filePath: String?, uuid: String) {
        if (filePath != null) {
            this.mUuid = uuid
            actionsFragment?.value = filePath
        }
    }

    fun listenForUploadFinish() {
        // Each finish event that carries this flow's uuid replaces assetId; events for other
        // uploads are skipped.
        disposable.add(RxBus.listen(RxEvent.EventVideoAddFinish::class.java).subscribe { (uuid, asset) ->
            if (mUuid == uuid) setAssetId(asset)
        })
    }


    fun createVideo(ctx: Context, title: String, description: String, language: String, marketId: String, actions: List<ActionsFragment.CallToAction>, videoAttrs: ActionsFragment.VideoAttributes?) {
        val metaData = MetadataJson()
        metaData.createData(mUuid, title, description, actions, videoAttrs)
        metaData.createMetadataFile(ctx)
        // update is true only for a known id without the marker: "abc12" edits, while "nfusz_7" or
        // null take the create path.
        val update = assetId != null && !assetId!!.contains("nfusz_")
        // May be null when nothing is stored under mUuid, in which case the metadata upload and
        // the addVideo call below are skipped.
        var manager = App.dataManager.getItem(CreateVideoManager::class.java, "id", mUuid)
        if (update) {
            // For an edit, a fresh manager holding the asset id and marked as edited replaces the
            // loaded one and is saved before the metadata upload.
            manager = CreateVideoManager(mUuid, assetId!!)
            manager.assetId = assetId
            manager.hasEditedVideo = true
            App.dataManager.addObject(manager)
        }
        manager?.uploadMetadata(metaData, ctx, update)
        val markets = RealmList<String>()
        markets.add(marketId)
        val tags = RealmList<String>()
        tags.add("My Tools")
        // Example: with two interactions the tags are My Tools and Brightool and the edit call
        // sends 1; with none, only My Tools is sent, with 0.
        if (metaData.interactions.isNotEmpty()) tags.add("Brightool")
        // A null videoAttrs gives a duration of 0; the formatted value is used only in the create
        // branch.
        val duration = LocalizationUtils.getFormattedTimeMinutesSeconds(videoAttrs?.duration ?: 0)
        if (update) {
            disposable.add(App.apiManager.getApiService().editVideo(assetId!!, title, description, language, if (metaData.interactions.size > 0) 1 else 0, tags, markets).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : DisposableObserver<RequestStatus>() {
                // On success the edit flag is posted, every stored CreateVideoManager is cleared
                // and media is marked for refresh.
                override fun onNext(requestStatus: RequestStatus) {
                    edited?.value = true
                    App.dataManager.clear(CreateVideoManager::class.java)
                    AppConfigManager.getInstance().isRefreshMedia = true
                    AppConfigManager.RESET_DATA(true)
                }

                // A failed edit is told to the screen, which stays open with the edit to try again.
                override fun onError(e: Throwable) {
                    // Stored managers are cleared on failure as well as on success.
                    App.dataManager.clear(CreateVideoManager::class.java)
                    e.printStackTrace()
                    edited?.value = false
                }

                override fun onComplete() {}
            }))
        } else {
            // No network call here: the video info is attached to the manager and stored.
            manager?.addVideo(CreateVideoInfo(title, description, language, duration, markets, tags))

            App.dataManager.addObject(manager)
            // For a locally created id, an Asset built from the manager and its video info is also
            // stored and data is reset.
            if (assetId != null && assetId!!.contains("nfusz_")) {
                val asset = Asset(manager, manager!!.videoInfo)
                App.dataManager.addObject(asset)
                AppConfigManager.RESET_DATA(true)
            }
            // Posted at once, without waiting for any upload to finish.
            saved?.value = true
        }
    }

    fun removeVideo() {
        // A null assetId does nothing and posts no result.
        if (assetId != null) {
            if (assetId!!.contains("nfusz_")) {
                // Local ids are dropped through CreateVideoManager without calling the API.
                CreateVideoManager.cancelEverything(App.instance)
                AppConfigManager.RESET_DATA(true)
                removed?.value = true
                return
            }
            disposable.add(App.apiManager.getApiService().removeVideo(assetId!!)
                    .subscribeOn(Schedulers.io())
                    .switchMap { requestStatus ->
                        val videoToRemove = App.dataManager.getItem(Asset::class.java, "key", "video_$assetId")
                        if (videoToRemove != null) {
                            videoToRemove.isRemoved = 1
                            App.dataManager.addObject(videoToRemove)
                        }
                        Observable.just(true)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<Boolean>() {
                        override fun onNext(aBoolean: Boolean) {
                            AppConfigManager.getInstance().isRefreshMedia = true
                            removed?.value = true
                        }

                        // On failure removed is set to false, and the video stays.
                        override fun onError(e: Throwable) {
                            e.printStackTrace()
                            removed?.value = false
                        }

                        override fun onComplete() {}
                    }))
        }
    }
}
