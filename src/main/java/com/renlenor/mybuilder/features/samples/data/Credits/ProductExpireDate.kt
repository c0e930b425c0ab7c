/*
 * One expiry entry of a product allowance: a date string and its credit value, storable in Realm
 * and parcelable; ProductAllowance creates these from unmatched JSON keys.
 */
package com.renlenor.mybuilder.features.samples.data.Credits

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

import kotlinx.android.parcel.Parcelize

@Parcelize
open class ProductExpireDate(
        @Expose
        @SerializedName("expiry_date") var expiryDate: String? = null,

        @Expose
        @SerializedName("value") var value: Int = 0
) : RealmObject(), Parcelable
