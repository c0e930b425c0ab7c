/*
 * Loads the markets for the picker and then the tool languages of the tapped market, telling the
 * attached view what to show. Each request runs on the io scheduler, answers on the main thread
 * and is held in one CompositeDisposable, which detachView clears. Every callback goes through the
 * nullable view, so an answer that lands after a detach shows nothing.
 */
package com.renlenor.mybuilder.features.localization_settings.presenters

import android.content.Context

import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.base.MvpPresenter
import com.renlenor.mybuilder.data.remote.markets.Markets
import com.renlenor.mybuilder.features.launch_steps.data.launch_step.RequestStatus
import com.renlenor.mybuilder.features.localization_settings.contracts.LocalizationMarketsContract

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class LocalizationMarketsPresenter(context: Context) : MvpPresenter<LocalizationMarketsContract.View> {

    private var view: LocalizationMarketsContract.View? = null
    /**
     * Holds every running request; clear rather than dispose keeps it usable, so the presenter can
     * be attached again and start new requests.
     */
    private val disposable = CompositeDisposable()

    override fun attachView(view: LocalizationMarketsContract.View) {
        this.view = view
    }

    /**
     * Drops the view and any request still running.
     */
    override fun detachView() {
        view = null
        disposable.clear()
    }

    fun getMarkets() {
        // The progress shown here is hidden again in both onNext and onError.
        view?.showProgress(true)
        disposable.add(App.apiManager.apiService.getMarkets()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Markets>() {
                    override fun onNext(markets: Markets) {
                        view?.showProgress(false)
                        val list = markets.markets
                        // A null market list is treated like an empty one.
                        if (list.isNullOrEmpty()) view?.showEmpty() else view?.showMarkets(list)
                    }

                    override fun onError(e: Throwable) {
                        view?.showProgress(false)
                        view?.showError()
                    }

                    override fun onComplete() {
                    }
                }))
    }

    /**
     * Fetches and stores the market's tool languages: a single one is picked at once, several are
     * left to the user.
     */
    fun getToolLanguages(marketId: String) {
        view?.showProgress(true)
        disposable.add(App.apiManager.apiService.getToolLanguages(marketId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<RequestStatus>() {
                    override fun onNext(status: RequestStatus) {
                        view?.showProgress(false)
                        // A null languages field counts as an empty list; each language is stored
                        // before the view hears of it.
                        val languages = status.languages.orEmpty().onEach { App.dataManager.addObject(it) }
                        // For example, a market answering with two languages leads to
                        // pickToolLanguage, one with a single language to autoPickToolLanguage
                        // with that language, and one with none to showEmpty.
                        when (languages.size) {
                            0 -> view?.showEmpty()
                            1 -> view?.autoPickToolLanguage(languages[0])
                            else -> view?.pickToolLanguage()
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.showProgress(false)
                        view?.showError()
                    }

                    override fun onComplete() {
                    }
                }))
    }
}
