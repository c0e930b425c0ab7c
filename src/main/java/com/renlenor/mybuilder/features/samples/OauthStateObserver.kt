package com.renlenor.mybuilder.features.samples

import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.features.oauth.viewmodels.OauthViewModel

/**
 * Tells the user that the credits need the partner sign-in: a prompt the first time, a short
 * message after that. Each state is shown once.
 */
class OauthStateObserver(private val activity: SendSampleActivity) : Observer<OauthViewModel.OAuthState> {

    override fun onChanged(state: OauthViewModel.OAuthState?) {
        when (state) {
            is OauthViewModel.OAuthState.OAuthPrompt -> AlertDialog.Builder(activity)
                .setTitle(text(R.string.oauth_prompt_title))
                .setMessage(text(R.string.oauth_prompt_message))
                .setPositiveButton(text(R.string.okay), null)
                .show()
            is OauthViewModel.OAuthState.OAuthNeeded ->
                Toast.makeText(activity, text(R.string.oauth_login_needed), Toast.LENGTH_LONG).show()
            null -> return
        }
        activity.oauthViewModel.resetState()
    }

    private fun text(id: Int) = LocalizationManager.translate(activity.getString(id))
}
