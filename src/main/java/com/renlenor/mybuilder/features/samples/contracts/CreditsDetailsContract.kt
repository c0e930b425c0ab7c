/*
 * MVP contract for the credits detail screen: the presenter loads credits, and the view shows
 * progress, an error, the allowances, a sample image and title, a universal state or an empty
 * state.
 */
package com.renlenor.mybuilder.features.samples.contracts

import android.content.Intent

import com.renlenor.mybuilder.base.MvpPresenter
import com.renlenor.mybuilder.base.MvpView
import com.renlenor.mybuilder.features.samples.data.Credits.ProductAllowance

class CreditsDetailsContract {

    interface View : MvpView {
        fun showProgress()
        fun showError(message: String?)
        fun showAllowances(productAllowance: ProductAllowance)
        fun showSampleImage(url: String)
        fun showSampleTitle(title: String)
        fun showUniversal()
        fun showEmpty()
    }

    interface Presenter : MvpPresenter<View> {
        /**
         * The Intent is nullable, so implementations must handle a missing launch Intent.
         */
        fun getCredits(intent: Intent?)
    }

}
