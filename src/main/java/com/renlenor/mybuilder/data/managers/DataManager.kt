package com.renlenor.mybuilder.data.managers

import com.renlenor.mybuilder.features.localization_settings.Language
import com.renlenor.mybuilder.features.samples.data.Credits.AllowanceSummaryRealm

import io.realm.Realm
import io.realm.RealmModel

/**
 * The app's only door to the local Realm store. Each call opens the default Realm and closes it
 * again.
 */
class DataManager {

    init {
        // Opened once at start, so a schema change wipes the app data before anything reads it.
        Realm.getDefaultInstance().close()
    }

    fun <T : RealmModel> getItem(clazz: Class<T>, field: String, value: String?): T? =
        Realm.getDefaultInstance().use { it.where(clazz).equalTo(field, value).findFirst() }

    fun <T : RealmModel> getAll(clazz: Class<T>): List<T> =
        Realm.getDefaultInstance().use { it.where(clazz).findAll() }

    /**
     * Inserts the object, or replaces the stored one with the same primary key. Null is ignored.
     */
    fun addObject(obj: RealmModel?) {
        if (obj == null) return
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.insertOrUpdate(obj) } }
    }

    fun clear(clazz: Class<out RealmModel>) {
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.delete(clazz) } }
    }

    fun clearAllowanceSummary() = clear(AllowanceSummaryRealm::class.java)

    /**
     * The stored language with this id, whose title is the language's name.
     */
    fun getTranslation(id: String): Language? = getItem(Language::class.java, "id", id)
}
