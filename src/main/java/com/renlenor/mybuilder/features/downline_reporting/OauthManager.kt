package com.renlenor.mybuilder.features.downline_reporting

import android.app.Activity

import com.renlenor.mybuilder.data.managers.AppConfigManager
import com.renlenor.mybuilder.features.app_launch.contracts.OauthLoginFragmentContract

import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the partner sign-in's answer for an activity.
 */
class OauthManager(activity: Activity, private val view: OauthLoginFragmentContract.View) {

    /**
     * Reads the access token from the authorization response that the activity received (the JSON
     * form of an AppAuth AuthorizationResponse), stores it as the app's access token and tells the
     * view. A response without a token, or one that is not JSON, stores nothing.
     */
    fun parseOauthToken(authorizationResponse: String?) {
        val token = try {
            JSONObject(authorizationResponse ?: return).optString("access_token").takeIf { it.isNotEmpty() }
        } catch (e: JSONException) {
            null
        }
        if (token != null) AppConfigManager.getInstance().accessToken = token
        view.initOauthLogin(token)
    }
}
