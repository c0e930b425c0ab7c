/*
 * Parceler for nullable RealmList properties that routes reading and writing through the parcel
 * extension helpers, passing both the same element class.
 */
package com.renlenor.mybuilder.interfaces

import android.os.Parcel
import android.os.Parcelable
import com.renlenor.mybuilder.extensions.readRealmList
import com.renlenor.mybuilder.extensions.writeRealmList
import io.realm.RealmList
import io.realm.RealmModel
import kotlinx.android.parcel.Parceler

interface RealmListParceler<T> : Parceler<RealmList<T>?> where T: RealmModel, T: Parcelable {
    /**
     * Implementers supply the element class that both helpers receive.
     */
    val clazz: Class<T>

    override fun create(parcel: Parcel): RealmList<T>? {
        return parcel.readRealmList(clazz)
    }

    override fun RealmList<T>?.write(parcel: Parcel, flags: Int) {
        parcel.writeRealmList(this, clazz)
    }
}
