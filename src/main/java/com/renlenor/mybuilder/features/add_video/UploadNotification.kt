/*
 * Builds and posts the upload progress notification, always under one fixed id so that each post
 * replaces the one before it. The constructor posts the first state, and callers then call
 * updateNotification as progress changes. finish swaps in a completed notification that opens the
 * splash screen when tapped. The Pause and Resume actions broadcast the transfer id and percent to
 * the upload service's receiver. Before every post, the notification channel is created on Android
 * O and later.
 */
package com.renlenor.mybuilder.features.add_video

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.features.add_video.services.UploadS3Service
import com.renlenor.mybuilder.features.app_launch.SplashScreenActivity
import com.renlenor.mybuilder.utils.FlavorUtils

class UploadNotification(
        private val parent: Context,
        percent: Int,
        transferId: Int,
        isVideo: Boolean,
        isUploading: Boolean,
        isTranscoding: Boolean = false) {

    init {
        updateNotification(percent, transferId, isVideo, isUploading, isTranscoding)
    }

    fun updateNotification(
            percent: Int,
            transferId: Int,
            isVideo: Boolean,
            isUploading: Boolean,
            isTranscoding: Boolean) {
        val notificationManager = parent.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val title = parent.getString(R.string.upload_notification_title)
        // Transcoding takes priority over video, and a non-video upload shows the saving text; for
        // example, isTranscoding=true with isVideo=true still shows the transcode text.
        val text: String = if (isTranscoding) parent.getString(R.string.upload_notification_transcode)
        else if (isVideo) parent.getString(R.string.upload_notification_uploading_video)
        else parent.getString(R.string.upload_notification_video_saving)
        val builder = NotificationCompat.Builder(parent, UPLOAD)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(FlavorUtils.getLauncherIcon(true))
        // A video below 100 percent gets a determinate bar plus one action chosen by isUploading:
        // a running upload offers Pause, and a stopped one offers Resume.
        if (percent < 100 && isVideo) {
            builder.setProgress(100, percent, false)
            if (isUploading) {
                val pauseIntent = Intent(parent, UploadS3Service.NotifiActionReceiver::class.java)
                // Both flags are set explicitly, so the receiver finds a definite true or false
                // for each one whichever action fired.
                pauseIntent.putExtra(ACTION_PAUSE, true)
                pauseIntent.putExtra(ACTION_RESUME, false)
                pauseIntent.putExtra("transfer_id", transferId)
                pauseIntent.putExtra("percent", percent)
                // Pause and Resume use the same component and request code 0, so they share one
                // PendingIntent; FLAG_UPDATE_CURRENT makes each update overwrite its extras with
                // the latest transfer id and percent.
                val pauseActionIntent = PendingIntent.getBroadcast(parent, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                builder.addAction(R.drawable.ic_media_pause_light, "Pause", pauseActionIntent)
            } else {
                val resumeIntent = Intent(parent, UploadS3Service.NotifiActionReceiver::class.java)
                resumeIntent.putExtra(ACTION_RESUME, true)
                resumeIntent.putExtra(ACTION_PAUSE, false)
                resumeIntent.putExtra("transfer_id", transferId)
                resumeIntent.putExtra("percent", percent)
                val resumeActionIntent = PendingIntent.getBroadcast(parent, 0, resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                builder.addAction(R.drawable.ic_media_play_light, "Resume", resumeActionIntent)
            }
        } else if (percent == 100 && isVideo) {
            // At exactly 100 for a video, no bar is set and the text switches to the finished
            // message.
            builder.setContentText(parent.getString(R.string.upload_notification_uploading_finish))
        }
        // This runs after the video branch, so a transcoding update below 100 sets the determinate
        // bar. A non-video update instead gets an indeterminate bar; for example, isVideo=false
        // and percent=40 shows the saving text with a spinner-style bar.
        if (percent < 100 && isTranscoding) {
            builder.setProgress(100, percent, false)
        } else if (!isVideo) {
            builder.setProgress(100, percent, true)
        }
        // On Android O and later a notification is not shown unless its channel exists, so the
        // channel is set up before notify.
        setNotificationChannel(notificationManager, title)
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    fun finish() {
        val notificationManager = parent.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val title = parent.getString(R.string.upload_notification_title)
        // Unlike the texts in updateNotification, this text passes through
        // LocalizationManager.translate.
        val text = LocalizationManager.translate(parent.getString(R.string.upload_notification_video_saved))
        val builder = NotificationCompat.Builder(parent, UPLOAD)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(FlavorUtils.getLauncherIcon(true))
        val intent = Intent(parent, SplashScreenActivity::class.java)
        // If the splash screen is already in the task, the activities above it are cleared rather
        // than a new copy being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        val pendingIntent = PendingIntent.getActivity(parent, 0, intent, 0)
        builder.setContentIntent(pendingIntent)
        // Tapping the completed notification removes it.
        builder.setAutoCancel(true)
        setNotificationChannel(notificationManager, title)
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    /**
     * Creating a channel with an id that already exists adds no duplicate, so repeating this on
     * every post leaves a single upload channel.
     */
    private fun setNotificationChannel(notificationManager: NotificationManager, title: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(UPLOAD, title, importance)
            channel.description = title
            // Progress updates arrive often, so the channel plays no sound.
            channel.setSound(null, null)
            notificationManager.createNotificationChannel(channel)
        }
    }

    companion object {
        const val ACTION_PAUSE = "action_pause"
        const val ACTION_RESUME = "action_resume"
        /**
         * One id is shared by every progress state and the final notification, so only one upload
         * notification is visible at a time.
         */
        const val NOTIFICATION_ID = 1337
        const val UPLOAD = "upload"
    }
}
