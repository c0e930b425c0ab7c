package com.renlenor.mybuilder.features.add_video.models

import android.content.Context
import android.content.Intent

import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.data.managers.AppConfigManager
import com.renlenor.mybuilder.data.remote.Asset
import com.renlenor.mybuilder.features.add_video.UploadNotification
import com.renlenor.mybuilder.features.add_video.services.TranscodeService
import com.renlenor.mybuilder.features.add_video.services.UploadS3Service
import com.renlenor.mybuilder.features.add_video.services.VideoManagerService
import com.renlenor.mybuilder.utils.bus.RxBus
import com.renlenor.mybuilder.utils.bus.RxEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.io.File

/**
 * One video on its way to the server, stored by its uuid: transcoded to videoPath, saved (its
 * metadata and info set), then the video uploaded, then its metadata.json, then added through the
 * API. Each step starts the next one once the steps it needs are done, in whichever order the
 * transcode and the save finish. An edit (hasEditedVideo) uploads only the metadata.
 */
open class CreateVideoManager(
        @PrimaryKey var id: String = "",
        var assetId: String? = null) : RealmObject() {

    var hasEditedVideo: Boolean = false
    var videoPath: String? = null
    var videoInfo: CreateVideoInfo? = null
    var metadata: MetadataJson = MetadataJson()
    var isTranscoded: Boolean = false
    var isSaved: Boolean = false
    var isVideoUploaded: Boolean = false
    private var videoTransferId: Int = -1
    private var metadataTransferId: Int = -1

    fun setVideoTransferId(transferId: Int) {
        videoTransferId = transferId
    }

    fun setMetadataTransferId(transferId: Int) {
        metadataTransferId = transferId
    }

    /**
     * A transcode that wrote no video leaves the video untranscoded, so it is never uploaded.
     */
    fun finishTranscode(service: VideoManagerService) {
        isTranscoded = File(videoPath ?: "").length() > 0
        service.cancelNotification()
        if (isTranscoded && isSaved) upload(service, videoPath, true)
    }

    fun uploadMetadata(metadata: MetadataJson, context: Context, update: Boolean) {
        this.metadata = metadata
        isSaved = true
        if (update || isVideoUploaded) uploadMetadataFile(context)
        else if (isTranscoded) upload(context, videoPath, true)
    }

    fun addVideo(info: CreateVideoInfo) {
        videoInfo = info
    }

    fun finishVideoUpload(context: Context) {
        isVideoUploaded = true
        if (isSaved) uploadMetadataFile(context)
    }

    /**
     * Adds the uploaded video through the API. An edit's metadata needs nothing more: the edit
     * itself is sent by TrimViewModel.
     */
    fun finishMetadataUpload() {
        val info = videoInfo
        if (hasEditedVideo || info == null) return
        App.apiManager.getApiService().addVideo(info.title ?: "", info.description ?: "", id, info.language ?: "",
                info.length ?: "", if (metadata.interactions.isEmpty()) 0 else 1, info.tags, info.markets)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    App.dataManager.getItem(Asset::class.java, "key", assetId)?.let { local ->
                        local.isRemoved = 1
                        App.dataManager.addObject(local)
                    }
                    App.dataManager.clear(CreateVideoManager::class.java)
                    AppConfigManager.getInstance().isRefreshMedia = true
                    AppConfigManager.RESET_DATA(true)
                    UploadNotification(App.instance, 100, 0, false, false).finish()
                    RxBus.publish(RxEvent.EventVideoAddFinish(id, assetId ?: ""))
                }, { it.printStackTrace() })
    }

    /**
     * Written again from the stored metadata, since metadata.json is shared by every save.
     */
    private fun uploadMetadataFile(context: Context) {
        metadata.createMetadataFile(context)
        upload(context, File(context.filesDir, METADATA_FILE).toURI().toString(), false)
    }

    private fun upload(context: Context, path: String?, isVideo: Boolean) {
        UploadS3Service.enqueueWork(context, Intent()
                .putExtra(UploadS3Service.EXTRA_FILE_PATH, path)
                .putExtra(UploadS3Service.EXTRA_UUID, id)
                .putExtra(UploadS3Service.EXTRA_IS_VIDEO, isVideo)
                .putExtra(UploadS3Service.EXTRA_IS_EDITING, hasEditedVideo))
    }

    companion object {
        const val METADATA_FILE = "metadata.json"

        /**
         * The latest stored video, or an empty one that starts nothing when none is stored.
         */
        @JvmStatic
        fun getUploadingVideo(): CreateVideoManager =
                App.dataManager.getAll(CreateVideoManager::class.java).lastOrNull() ?: CreateVideoManager()

        /**
         * Stops the transcode and the uploads, and drops every video on its way with its files and
         * local assets.
         */
        @JvmStatic
        fun cancelEverything(context: Context) {
            TranscodeService.cancel(context)
            UploadS3Service.cancel(context)
            context.deleteFile(METADATA_FILE)
            App.dataManager.getAll(CreateVideoManager::class.java).forEach { File(it.videoPath ?: "").delete() }
            App.dataManager.getAll(Asset::class.java).filter { it.isLocalNfusz }.forEach {
                it.isRemoved = 1
                App.dataManager.addObject(it)
            }
            App.dataManager.clear(CreateVideoManager::class.java)
        }
    }
}
