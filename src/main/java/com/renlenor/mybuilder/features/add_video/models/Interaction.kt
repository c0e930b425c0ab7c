/*
 * Describes an interaction on a video as a Realm object with Gson key names: a center point, a
 * type and an id, a start and an end, and one optional Attribute. The numeric fields default to
 * zero and the rest to null, so a new instance has start and end both 0.
 */
package com.renlenor.mybuilder.features.add_video.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

open class Interaction(

        @SerializedName("center_x")
        @Expose
        var center_x: Float = 0.0f,

        @SerializedName("center_y")
        @Expose
        var center_y: Float = 0.0f,

        @SerializedName("interaction_type")
        @Expose
        var interaction_type: String? = null,

        @SerializedName("interaction_id")
        @Expose
        var interaction_id: String? = null,

        @SerializedName("start")
        @Expose
        var start: Int = 0,

        @SerializedName("end")
        @Expose
        var end: Int = 0,

        @SerializedName("attributes")
        @Expose
        var attributes: Attribute? = null): RealmObject() {
}
