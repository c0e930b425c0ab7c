package com.renlenor.mybuilder.features.add_video.services

import android.app.NotificationManager
import android.content.Context

import androidx.core.app.JobIntentService

import com.renlenor.mybuilder.features.add_video.UploadNotification

/**
 * A service of the add-video flow that shows its progress in the upload notification.
 */
abstract class VideoManagerService : JobIntentService() {

    private var editing = false
    private var notification: UploadNotification? = null

    /**
     * An edit only replaces the metadata of an uploaded video, and shows no progress.
     */
    fun setEditing(editing: Boolean) {
        this.editing = editing
    }

    fun updateNotification(percent: Int, transferId: Int, isVideo: Boolean, isUploading: Boolean, isTranscoding: Boolean = false) {
        if (editing) return
        val current = notification
        if (current == null) notification = UploadNotification(this, percent, transferId, isVideo, isUploading, isTranscoding)
        else current.updateNotification(percent, transferId, isVideo, isUploading, isTranscoding)
    }

    fun cancelNotification() {
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(UploadNotification.NOTIFICATION_ID)
    }
}
