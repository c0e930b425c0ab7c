package com.renlenor.mybuilder.features.localization_settings

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * A language that media and tools come in. The fetched languages are stored, so that a language id
 * can be shown by its title.
 */
@Parcelize
open class Language(
        @PrimaryKey
        @JvmField
        @Expose
        @SerializedName("id") var id: String = "",

        @Expose
        @SerializedName("title") var title: String? = null
) : RealmObject(), Parcelable {

    /**
     * Marks the language already chosen in a list of languages.
     */
    @IgnoredOnParcel
    @Transient
    var selected: Boolean = false
}
