/*
 * Uploads a video file or its metadata JSON to an S3 bucket as queued background work, and also
 * carries out pause, resume and cancel requests. Each work item first rebuilds the TransferUtility
 * from the nfuszData in AppConfigManager, and the item ends early if that data is absent. A new
 * upload stores its transfer id on the CreateVideoManager for the uuid. transferListener then
 * mirrors the transfer's state and bytes into the notification and RxBus, and on completion it
 * finishes the video or metadata step. isUploading and mIsVideo are shared between onHandleWork
 * and the listener.
 */
package com.renlenor.mybuilder.features.add_video.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.services.s3.model.ObjectMetadata
import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.data.managers.AppConfigManager
import com.renlenor.mybuilder.features.add_video.models.CreateVideoManager
import com.renlenor.mybuilder.utils.bus.RxBus
import com.renlenor.mybuilder.utils.bus.RxEvent
import java.io.File
import java.net.URI
import java.util.Date

class UploadS3Service : VideoManagerService() {

    private lateinit var transferUtility: TransferUtility
    private lateinit var uploadObserver: TransferObserver

    private val TAG = "UploadS3Service"

    var isUploading: Boolean = false
    var mIsVideo: Boolean = true

    override fun onHandleWork(intent: Intent) {
        // Runs before every branch, cancel included, so no request is handled while nfuszData is
        // missing.
        if (!initTransferUtility()) return

        var cancel = intent.getBooleanExtra("cancel", false)
        if (cancel) {
            // Cancels every transfer this utility knows of, not only the current one.
            transferUtility.cancelAllWithType(TransferType.ANY)
            stopSelf()
            return
        }

        var pause = intent.getBooleanExtra("action_pause", false)
        var resume = intent.getBooleanExtra("action_resume", false)
        setEditing(intent.getBooleanExtra(EXTRA_IS_EDITING, false))
        Log.d("UploadS3Service", "pause / resume: " + pause + "/" + resume)

        // Pause and resume take the transfer id and the last percent from the intent, and a
        // missing id defaults to 0. Both set mIsVideo to true, so the listener treats the transfer
        // as the video upload.
        if (pause) {
            var transferId = intent.getIntExtra("transfer_id", 0)
            var percent = intent.getIntExtra("percent", 0)
            mIsVideo = true
            transferUtility.pause(transferId)

            updateNotification(percent, transferId, true, isUploading)
        } else if (resume) {
            var transferId = intent.getIntExtra("transfer_id", 0)
            var percent = intent.getIntExtra("percent", 0)
            mIsVideo = true
            // resume returns a new observer, which replaces uploadObserver; onStateChanged reads
            // its byte counts.
            uploadObserver = transferUtility.resume(transferId)

            updateNotification(percent, transferId, true, isUploading)
        } else {
            val filePath = intent.getStringExtra(EXTRA_FILE_PATH)
            val uuid = intent.getStringExtra(EXTRA_UUID)
            val isVideo = intent.getBooleanExtra(EXTRA_IS_VIDEO, false)

            uploadWithTransferUtility(filePath, uuid, isVideo)
        }

    }

    /**
     * Builds a new S3 client and TransferUtility on each call from the keys, the optional endpoint
     * and the bucket in nfuszData. Returns false, leaving transferUtility unset, when there is no
     * nfuszData.
     */
    fun initTransferUtility(): Boolean {
        val config = AppConfigManager.getInstance()
        val nfuszData = config.nfuszData ?: return false
        val awsCredentials = BasicAWSCredentials(
            nfuszData.accessKey,
            nfuszData.secretKey
        )
        val s3Client = AmazonS3Client(awsCredentials)
        // A configured endpoint is an S3-compatible store addressed by path, not AWS's own.
        nfuszData.s3Endpoint?.let {
            s3Client.setEndpoint(it)
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
        }

        transferUtility = TransferUtility.builder()
            .context(this)
            .awsConfiguration(AWSMobileClient.getInstance().configuration)
            .s3Client(s3Client)
            .defaultBucket(nfuszData.bucket)
            .build()

        return true
    }

    /*
     * Begins to upload the file specified by the file path.
     */
    private fun uploadWithTransferUtility(filePath: String, uuid : String, isVideo : Boolean) {

        val config = AppConfigManager.getInstance()
        val nfuszData = config.nfuszData

        val baseUrl = nfuszData?.baseUrl

        var objectName : String? = null

        if (nfuszData != null && baseUrl != null) {
            // The key is the part of baseUrl after the bucket name and a slash, with {uuid}
            // replaced. For example, baseUrl "host/b/videos/{uuid}/" with bucket b and uuid 42
            // gives "videos/42/".
            objectName = baseUrl.split("${nfuszData.bucket}/")[1]
            objectName = objectName.replace("{uuid}", uuid)
        }

        val file : File
        // Without a base URL there is no object key, and nothing is uploaded.
        var name = objectName ?: return
        val metadata = ObjectMetadata()

        // A video path is used as a plain file path, while the metadata path is parsed as a URI.
        // The metadata JSON is sent with no-cache and an Expires date of the current time.
        if (isVideo) {
            name += "video.mp4"
            file = File(filePath)
        } else {
            name += "metadata.json"
            file = File(URI.create(filePath))
            metadata.contentType = "application/json"
            metadata.cacheControl = "no-cache"
            metadata.httpExpiresDate = Date()
        }

        mIsVideo = isVideo

        // A missing file starts no transfer and leaves the record unchanged.
        if (file.exists()) {
            uploadObserver = transferUtility.upload(
                name,
                file,
                metadata,
                CannedAccessControlList.PublicRead
            )

            uploadObserver.setTransferListener(transferListener)

            val createVideoManager = App.dataManager.getItem(CreateVideoManager::class.java, "id", uuid)

            // The transfer id is saved on the record in the video or the metadata slot, according
            // to the kind of file.
            if (isVideo) {
                createVideoManager?.setVideoTransferId(uploadObserver.id)
            } else {
                createVideoManager?.setMetadataTransferId(uploadObserver.id)
            }
            App.dataManager.addObject(createVideoManager)

            isUploading = true
            updateNotification(0, uploadObserver.id, isVideo, isUploading)
        }

    }

    /**
     * Shared by every upload from this service instance. It reads mIsVideo and uploadObserver, so
     * it describes the upload most recently started or resumed.
     */
    private val transferListener : TransferListener = object : TransferListener {

        override fun onStateChanged(id: Int, state: TransferState) {
            if (TransferState.COMPLETED == state) {
                // Handle a completed upload.
                Log.v("Upload", "Completed")

                // On completion, the record is found through CreateVideoManager.getUploadingVideo,
                // not through the transfer id. A finished metadata upload also deletes
                // metadata.json from the app's private files.
                val createVideoManager = CreateVideoManager.getUploadingVideo()
                if (mIsVideo) {
                    createVideoManager?.finishVideoUpload(applicationContext)
                } else {
                    createVideoManager?.finishMetadataUpload()
                    deleteFile("metadata.json")
                }

                App.dataManager.addObject(createVideoManager)
                stopSelf()
                return
            }
            // Only PAUSED and IN_PROGRESS change isUploading, and other states keep its last
            // value.
            if (state == TransferState.PAUSED) isUploading = false
            if (state == TransferState.IN_PROGRESS) isUploading = true

            // For example, 2,500,000 of 10,000,000 bytes gives 25.
            val percentDone = ((uploadObserver.bytesTransferred.toFloat()) / uploadObserver.bytesTotal.toFloat() * 100).toInt()
            updateNotification(percentDone, id, mIsVideo, isUploading)

            Log.v("Upload", "State: " + state.name)

            if (state == TransferState.CANCELED || state == TransferState.FAILED) {

                cancelNotification()
            }
        }

        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            // The percent is truncated, so 999 of 1000 bytes shows 99. Each value is also
            // published as EventVideoProgress.
            val percentDone = ((bytesCurrent.toFloat()) / bytesTotal * 100).toInt()

            updateNotification(percentDone, id, mIsVideo, isUploading)

            RxBus.publish(RxEvent.EventVideoProgress(percentDone))
            Log.d(TAG, "Percent $percentDone%")
        }

        // The transfer then turns FAILED, which takes the notification away.
        override fun onError(id: Int, ex: Exception) {
            ex.printStackTrace()
            stopSelf()
        }
    }

    /**
     * Hands a notification action intent to the upload work queue, so its pause and resume extras
     * reach onHandleWork.
     */
    class NotifiActionReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            intent.setClass(context, NotifiActionReceiver::class.java)
            enqueueWork(context, intent)
        }

    }

    companion object {
        const val EXTRA_FILE_PATH = "file_path"
        const val EXTRA_UUID = "uuid"
        const val EXTRA_IS_VIDEO = "is_video"
        const val EXTRA_IS_EDITING = "is_editing"

        @JvmStatic
        fun enqueueWork(context: Context, intent: Intent) {
            // Job id 1 keeps upload work apart from transcode work, and cancel enqueues with the
            // same id.
            JobIntentService.enqueueWork(context, UploadS3Service::class.java, 1, intent)
        }

        fun cancel(context: Context) {
            val intent = Intent()
            intent.putExtra("cancel", true)

            JobIntentService.enqueueWork(context, UploadS3Service::class.java, 1, intent)
        }
    }

}
