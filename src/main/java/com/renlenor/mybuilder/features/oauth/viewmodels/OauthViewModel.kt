/*
 * Holds the OAuth state for the UI: an access token and an OAuthState, each exposed as LiveData.
 * checkCreditsUpToDate fetches the credits summary on an IO thread and replaces the stored summary
 * with it. On the main thread it then posts a prompt or a needed state when the summary says login
 * is required. updateToken sends the stored access token to the server as a custom field.
 * Subscriptions from both methods are held in one CompositeDisposable, which is cleared when the
 * ViewModel is cleared.
 */
package com.renlenor.mybuilder.features.oauth.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.data.managers.AppConfigManager
import com.renlenor.mybuilder.features.launch_steps.data.launch_step.RequestStatus
import com.renlenor.mybuilder.features.samples.data.Credits.AllowanceSummaryResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class OauthViewModel : ViewModel() {

    private val disposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        disposable.clear()
    }

    /**
     * The LiveData is created on the first call to getToken, so postToken and resetToken do
     * nothing before that, because tokenLiveData is still null.
     */
    private var tokenLiveData : MutableLiveData<String>? = null
    fun getToken(): LiveData<String> = tokenLiveData ?: MutableLiveData<String>().also { tokenLiveData = it }
    fun postToken(newAccessToken: String?) {
        tokenLiveData?.value = newAccessToken
    }
    fun resetToken() {
        tokenLiveData?.value = null
    }

    /**
     * Uses the same lazy creation as the token, so states from checkCreditsUpToDate are dropped
     * until getState has been called.
     */
    private var stateLiveData : MutableLiveData<OAuthState>? = null
    fun getState(): LiveData<OAuthState> = stateLiveData ?: MutableLiveData<OAuthState>().also { stateLiveData = it }
    fun resetState() {
        stateLiveData?.value = null
    }

    sealed class OAuthState {
        class OAuthNeeded : OAuthState()
        class OAuthPrompt : OAuthState()
    }

    fun checkCreditsUpToDate() {

        disposable.add(App.apiManager.apiService.getCreditsSummary()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<AllowanceSummaryResponse>() {

                    override fun onSuccess(summaryResponse: AllowanceSummaryResponse) {

                        // save the credits-related data
                        // always purge the existing data
                        // and then add a new instance of this data
                        // so only one is ever there at a time
                        App.dataManager.clearAllowanceSummary()
                        App.dataManager.addObject(summaryResponse.allowanceSummary.realmObject)


                        val allowanceSummary = summaryResponse.allowanceSummary

                        if (allowanceSummary.needsLogin()) {
                            // A prompt is shown only the first time login is needed; the flag is
                            // then cleared, so later checks post OAuthNeeded instead. When no
                            // login is needed, no state is posted.
                            if (AppConfigManager.isFirstTimeOAuthDialog()) {
                                AppConfigManager.setFirstTimeOAuthDialog(false)
                                stateLiveData?.value = OAuthState.OAuthPrompt()
                            } else {
                                stateLiveData?.value = OAuthState.OAuthNeeded()
                            }
                        }
                    }

                    // Failures are only printed; no state is posted.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                }))
    }

    fun updateToken() {
        val apiService = App.apiManager.apiService
        val accessToken = AppConfigManager.getInstance().accessToken

        disposable.add(
                apiService.addCustomField("external_access_token", accessToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableObserver<RequestStatus>(){
                            // Values and completion are ignored; only errors are printed.
                            override fun onComplete() { }
                            override fun onNext(t: RequestStatus) { }
                            override fun onError(e: Throwable) {
                                e.printStackTrace()
                            }
                        })
        )
    }
}
