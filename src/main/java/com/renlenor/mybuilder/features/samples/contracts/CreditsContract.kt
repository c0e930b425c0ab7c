/*
 * MVP contract for the credits screen: the presenter loads samples and credits, and the view
 * receives progress, errors, samples, point totals, the allowance summary or a request to log in.
 */
package com.renlenor.mybuilder.features.samples.contracts

import com.renlenor.mybuilder.base.MvpPresenter
import com.renlenor.mybuilder.base.MvpView
import com.renlenor.mybuilder.features.samples.data.Credits.AllowanceSummaryRealm
import com.renlenor.mybuilder.features.samples.data.Sample

class CreditsContract {

    interface View : MvpView {
        fun showProgress(show: Boolean)

        fun showError(message: String?)

        fun showSamples(samples: List<Sample>)

        fun showPoints(pointsAvailable: Int, pointsConversion: Int)

        fun showCredits(summary: AllowanceSummaryRealm)

        fun requestLogin()
    }

    interface Presenter : MvpPresenter<View> {
        fun getSamples()

        fun updateTokenAndFetchCredits()

        fun getCredits()
    }

}
