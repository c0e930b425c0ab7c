/*
 * Initialises the app's shared services when the process starts and publishes them through the
 * companion's static properties, which the rest of the code reads as App.instance, App.dataManager
 * and App.apiManager. Order matters: Realm is configured before DataManager is built, because
 * DataManager opens the default Realm as it is built.
 */
package com.renlenor.mybuilder

import android.app.Application

import com.google.firebase.analytics.FirebaseAnalytics
import com.renlenor.mybuilder.data.database.ContactsDbHelper
import com.renlenor.mybuilder.data.database.NuclearMigrationRules
import com.renlenor.mybuilder.data.managers.ApiManager
import com.renlenor.mybuilder.data.managers.DataManager

import io.realm.Realm
import io.realm.RealmConfiguration

class App : Application() {

    lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate() {
        super.onCreate()
        // Set first, since the SharedPreferences-backed managers reach the context through it.
        instance = this
        Realm.init(this)
        Realm.setDefaultConfiguration(RealmConfiguration.Builder()
            .schemaVersion(SCHEMA_VERSION)
            .migration(NuclearMigrationRules())
            .build())
        dataManager = DataManager()
        apiManager = ApiManager(this)
        ContactsDbHelper.init(this)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    companion object {
        /**
         * Raising it wipes the local data of every install at its next start (NuclearMigrationRules).
         */
        private const val SCHEMA_VERSION = 1L

        /**
         * No Facebook or Twitter app is registered for this build; the values only name themselves.
         */
        const val FACEBOOK_KEY = "facebook-key"
        const val FACEBOOK_SECRET = "facebook-secret"
        const val TWITTER_KEY = "twitter-key"
        const val TWITTER_SECRET = "twitter-secret"

        /**
         * These are lateinit, so reading any of them before onCreate runs throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic lateinit var instance: App
        @JvmStatic lateinit var dataManager: DataManager
        @JvmStatic lateinit var apiManager: ApiManager
    }
}
