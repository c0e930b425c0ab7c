/*
 * Carries a video's title, description, language, length, markets and tags as a Realm object whose
 * fields Gson maps to JSON keys of the same names. The text fields default to null, while markets
 * and tags start as empty RealmLists rather than null.
 */
package com.renlenor.mybuilder.features.add_video.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmList
import io.realm.RealmObject

open class CreateVideoInfo(

        @SerializedName("title")
        @Expose
        var title: String? = null,

        @SerializedName("description")
        @Expose
        var description: String? = null,

        @SerializedName("language")
        @Expose
        var language: String? = null,

        @SerializedName("length")
        @Expose
        var length: String? = null,

        @SerializedName("markets")
        @Expose
        var markets: RealmList<String> = RealmList(),

        @SerializedName("tags")
        @Expose
        var tags: RealmList<String> = RealmList()) : RealmObject() {
}
