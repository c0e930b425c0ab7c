/*
 * Posts and updates a single sync notification. Every call notifies or cancels under the same
 * NOTIFICATION_ID, so each update replaces the last. The one builder is reused, so the title, icon
 * and ongoing flag carry over from update to update.
 */
package com.renlenor.mybuilder.data.database

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.utils.FlavorUtils

/**
 * The ongoing notification of a contacts sync: an indeterminate bar until the first page arrives,
 * then the percentage synced.
 */
class ContactsSyncNotifications(context: Context) {

    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val builder: NotificationCompat.Builder

    init {
        val title = context.getString(R.string.contacts_sync_notification_title)
        // Channels exist from Android 8.0; registering the same id again does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_LOW))
        }
        // Ongoing keeps the user from swiping it away, and only-alert-once keeps each progress
        // update silent.
        builder = NotificationCompat.Builder(context, CHANNEL)
                .setContentTitle(title)
                .setSmallIcon(FlavorUtils.getLauncherIcon(true))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
    }

    fun issueNotification() {
        builder.setProgress(100, 0, true)
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    fun progress(percent: Int) {
        // The maximum is 100, so the percent passes straight through: 40 fills 40 of 100.
        builder.setProgress(100, percent, false)
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    fun cancel() {
        notificationManager.cancel(NOTIFICATION_ID)
    }

    companion object {
        private const val CHANNEL = "contacts_sync"
        private const val NOTIFICATION_ID = 3001
    }
}
