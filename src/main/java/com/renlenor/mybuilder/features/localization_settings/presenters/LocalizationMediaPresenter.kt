/*
 * Loads the languages for the language picker, marks the preselected one and stores them all
 * before passing them to the attached view. The request runs on the io scheduler, answers on the
 * main thread and is cleared along with the view on detach; unlike the market picker, no progress
 * is shown.
 */
package com.renlenor.mybuilder.features.localization_settings.presenters

import android.content.Context

import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.base.MvpPresenter
import com.renlenor.mybuilder.features.launch_steps.data.launch_step.RequestStatus
import com.renlenor.mybuilder.features.localization_settings.contracts.LocalizationMediaContract

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class LocalizationMediaPresenter(context: Context) : MvpPresenter<LocalizationMediaContract.View> {

    private var view: LocalizationMediaContract.View? = null
    private val disposable = CompositeDisposable()

    override fun attachView(view: LocalizationMediaContract.View) {
        this.view = view
    }

    /**
     * Drops the view and any request still running.
     */
    override fun detachView() {
        view = null
        disposable.clear()
    }

    /**
     * Fetches and stores the market's tool languages, or every media language when no market is
     * set, with the preselected one marked.
     */
    fun getLanguages(marketId: String?, preselectedLanguage: String?) {
        val apiService = App.apiManager.apiService
        // A null or empty market id asks for every language of the media context; any other id
        // asks for that market's tool languages.
        val request = if (marketId.isNullOrEmpty()) apiService.getLanguages(MEDIA_CONTEXT) else apiService.getToolLanguages(marketId)
        disposable.add(request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<RequestStatus>() {
                    override fun onNext(status: RequestStatus) {
                        val languages = status.languages.orEmpty().onEach {
                            // Only the language whose id equals the preselected id is marked; a
                            // null preselected id marks none.
                            it.selected = it.id == preselectedLanguage
                            App.dataManager.addObject(it)
                        }
                        // A null languages field also ends here as showEmpty.
                        if (languages.isEmpty()) view?.showEmpty() else view?.showLanguages(languages)
                    }

                    override fun onError(e: Throwable) {
                        view?.showError()
                    }

                    override fun onComplete() {
                    }
                }))
    }

    companion object {
        private const val MEDIA_CONTEXT = "media"
    }
}
