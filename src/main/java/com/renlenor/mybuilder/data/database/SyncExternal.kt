package com.renlenor.mybuilder.data.database

import android.content.Context

import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.data.managers.UserManager

import io.reactivex.Single

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Copies the user's contacts from the API into ContactsContentProvider, a page at a time.
 */
class SyncExternal {

    companion object {
        private const val PAGE_SIZE = 100

        /**
         * A full sync fetches every contact, any other only those changed since the last sync (all
         * of them before the first). Emits true once every page is stored, and then records the
         * time this sync started as the last sync.
         */
        fun syncExternal(context: Context, notifications: ContactsSyncNotifications, fullSync: Boolean): Single<Boolean> =
            Single.defer {
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                format.timeZone = TimeZone.getTimeZone("UTC")
                val startedAt = format.format(Date())
                syncPage(context, notifications, if (fullSync) null else UserManager.getLastContactsSync(), 1, 0)
                    .doOnSuccess { UserManager.setLastContactsSync(startedAt) }
            }

        private fun syncPage(context: Context, notifications: ContactsSyncNotifications, since: String?, page: Int, synced: Int): Single<Boolean> =
            App.apiManager.apiService.getContacts(UserManager.getUsername(), page.toString(), PAGE_SIZE.toString(), since)
                .firstOrError()
                .flatMap { wrapper ->
                    val contacts = wrapper.contacts.orEmpty()
                    context.contentResolver.bulkInsert(ContactsContentProvider.PEOPLE_CONTENT_URI,
                        contacts.map { it.toContentValues() }.toTypedArray())
                    val done = synced + contacts.size
                    val total = wrapper.paging?.count ?: 0
                    val percent = if (total > done) 100 * done / total else 100
                    notifications.progress(percent)
                    UserManager.setSyncProgress(percent)
                    if (wrapper.paging?.nextPage == true) syncPage(context, notifications, since, page + 1, done)
                    else Single.just(true)
                }
    }
}
