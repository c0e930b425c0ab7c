package com.renlenor.mybuilder.features.app_launch

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle

import com.google.gson.Gson
import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.base.BaseActivity
import com.renlenor.mybuilder.data.database.ContactsJobSyncService
import com.renlenor.mybuilder.data.managers.AppConfigManager
import com.renlenor.mybuilder.data.managers.UserManager
import com.renlenor.mybuilder.data.remote.markets.Markets
import com.renlenor.mybuilder.data.remote.users.User
import com.renlenor.mybuilder.features.add_video.AddVideoActivity
import com.renlenor.mybuilder.features.launch_steps.data.launch_step.RequestStatus
import com.renlenor.mybuilder.features.news_feed.NewsFeedFragment
import com.renlenor.mybuilder.features.samples.ReturnAddressFragment
import com.renlenor.mybuilder.interfaces.OnFragmentInteractionListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.Locale

/**
 * The launcher: shows the news feed of all contacts. At each start it stores the signed-in user,
 * schedules the contacts sync and sets the app's market and media language from the user's.
 */
class SplashScreenActivity : BaseActivity(), OnFragmentInteractionListener {

    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, NewsFeedFragment.newInstance(null))
                .commit()
        }
        disposable.add(App.apiManager.apiService.getUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                result.user?.let {
                    storeUser(it)
                    scheduleContactsSync()
                    it.marketId?.let { marketId -> loadMarket(marketId, it.defaultLanguage) }
                }
            }, { it.printStackTrace() }))
    }

    override fun onDestroy() {
        disposable.dispose()
        super.onDestroy()
    }

    /**
     * The feed's Tools button adds a video.
     */
    override fun onMediaButtonClick() {
        startActivity(Intent(this, AddVideoActivity::class.java))
    }

    /**
     * A return address saved on this device is kept; before one is, the user's address stands for it.
     */
    private fun storeUser(user: User) {
        UserManager.setUsername(user.username)
        UserManager.setSiteId(user.siteId)
        UserManager.setFirstName(user.firstName)
        UserManager.setLastName(user.lastName)
        UserManager.setDisplayName(user.displayName)
        UserManager.setDisplayEmail(user.displayEmail)
        UserManager.setDisplayPhone(user.displayPhone)
        UserManager.setDisplayBio(user.displayBio)
        UserManager.setAvatarHttps(user.avatarHttps)
        UserManager.setDistributorId(user.distributorId)
        UserManager.setChangeDistributorId(user.changeDistributorId == 1)
        UserManager.setShowSamples(user.showSamples == 1)
        if (UserManager.getReturnAddress() == null) {
            val country = user.country?.let { Locale("", it).getDisplayCountry(Locale.ENGLISH) }
            UserManager.setReturnAddress(Gson().toJson(ReturnAddressFragment.Address(user.address1, user.address2, user.zip, user.city, country, user.state)))
        }
    }

    /**
     * A full sync until one has completed, an incremental one after that.
     */
    private fun scheduleContactsSync() {
        val extras = PersistableBundle()
        if (!UserManager.isSyncCompleted()) extras.putInt("sync_type", ContactsJobSyncService.FULL_SYNC)
        val job = JobInfo.Builder(CONTACTS_SYNC_JOB_ID, ComponentName(this, ContactsJobSyncService::class.java))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setExtras(extras)
            .build()
        (getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
    }

    /**
     * The market's name and flag come from the markets list; the language's name from the market's
     * languages, which are stored so that its id can be shown by its title.
     */
    private fun loadMarket(marketId: String, languageId: String?) {
        val api = App.apiManager.apiService
        disposable.add(Observable.zip(api.getMarkets(), api.getToolLanguages(marketId),
                BiFunction<Markets, RequestStatus, Pair<Markets, RequestStatus>> { markets, languages -> Pair(markets, languages) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (markets, status) ->
                markets.markets?.firstOrNull { it.id == marketId }?.let { AppConfigManager.setMarket(it.id, it.name, it.flagUrl) }
                status.languages.orEmpty().onEach { App.dataManager.addObject(it) }
                    .firstOrNull { it.id == languageId }?.let { AppConfigManager.setMediaLanguage(it.id, it.title) }
            }, { it.printStackTrace() }))
    }

    companion object {
        private const val CONTACTS_SYNC_JOB_ID = 1
    }
}
