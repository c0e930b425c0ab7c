/*
 * Holds a video's metadata as a Realm object whose fields are also marked for Gson JSON output.
 * createData fills it from the editor's call-to-action list and optional video attributes, turning
 * millisecond times into whole seconds and signing the video id. createMetadataFile then writes
 * the object as JSON to the app-private metadata.json. callToActions goes the other way,
 * rebuilding call-to-actions from stored interactions, so sub-second parts lost on the way in do
 * not come back.
 */
package com.renlenor.mybuilder.features.add_video.models

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.renlenor.mybuilder.data.managers.AppConfigManager
import com.renlenor.mybuilder.features.add_video.ActionsFragment
import com.renlenor.mybuilder.utils.Utils

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

open class MetadataJson(@Expose @SerializedName("title") var title: String? = null,
                   @Expose @SerializedName("description") var description: String? = null,
                   @Expose @SerializedName("thumbnail_url") var thumbnail_url: String? = null,
                   @Expose @SerializedName("schema_version") var schema_version: Int = 0,
                   @Expose @SerializedName("video_duration") var video_duration: Int = 0,
                   @Expose @SerializedName("video_width") var video_width: Int = 0,
                   @Expose @SerializedName("video_height") var video_height: Int = 0,
                   @Expose @SerializedName("video_signature") var video_signature: String? = null,
                   @PrimaryKey @Expose @SerializedName("video_id") var video_id: String? = null,
                   @Expose @SerializedName("interactions") var interactions: RealmList<Interaction> = RealmList()) : RealmObject() {

    fun createData(uuid: String, title: String, description: String, actions: List<ActionsFragment.CallToAction>, videoAttr: ActionsFragment.VideoAttributes?) {
        this.title = title
        this.description = description
        video_id = uuid
        // The signature is an HMAC over the video id, keyed with the configured shared secret, so
        // video_id must be assigned on the line above first.
        video_signature = Utils.encodeHMAC(AppConfigManager.getInstance().nfuszData?.sharedSecret, video_id)
        schema_version = 1
        if (videoAttr != null) {
            video_width = videoAttr.width
            video_height = videoAttr.height
            // Integer division truncates: 90500 ms becomes 90 seconds.
            video_duration = (videoAttr.duration / 1000).toInt()
        }

        // The uuid is substituted into the configured base URL before the file name is appended;
        // with no base URL there is no thumbnail URL.
        thumbnail_url = AppConfigManager.getInstance().nfuszData?.baseUrl?.replace("{uuid}", uuid)?.plus("video.001.jpg")

        // Interactions are only appended, never cleared, so calling createData twice on one object
        // keeps the first set and adds a second.
        for (action in actions) {
            // An empty interactionId falls back to the action's numeric id as text.
            val interaction_id: String = if (action.interactionId.isNotEmpty()) {
                action.interactionId
            } else {
                action.id.toString()
            }
            // Start and end are truncated to whole seconds, so 1500 ms becomes 1.
            interactions.add(Interaction(action.x, action.y, action.typeTextForJson, interaction_id, (action.startTime / 1000).toInt(), (action.endTime / 1000).toInt(),
                Attribute(action.content, action.assetId)))
        }
    }

    /**
     * Returns true only once the JSON is written. Each call replaces the previous file, and a
     * failure is printed and yields false.
     */
    fun createMetadataFile(context: Context): Boolean {
        try {
            val outputStream: FileOutputStream = context.openFileOutput("metadata.json", Context.MODE_PRIVATE)
            val json = Gson().toJson(this)
            Log.v("Upload", "metadata: $json")
            // use closes the stream even if the write throws.
            outputStream.use { it.write(json.toByteArray()) }

            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Each read builds a fresh list. A stored start of 2 seconds becomes 2000 ms, and a null type
     * or id becomes an empty string.
     */
    val callToActions: List<ActionsFragment.CallToAction> get() {

        val actionsList = arrayListOf<ActionsFragment.CallToAction>()
        interactions.forEach {
            val action = ActionsFragment.CallToAction(ActionsFragment.CallToAction.id,
                    it.interaction_type ?: "",
                    it.center_x, it.center_y,
                    (it.start * 1000L).toInt(),
                    (it.end * 1000L).toInt(), it.interaction_id ?: "", it.attributes?.asset_id)
            action.value = it.attributes?.value
            actionsList.add(action)
        }
        return actionsList
    }
}
