package com.renlenor.mybuilder.features.account_settings.contracts

import android.net.Uri

import com.renlenor.mybuilder.base.MvpPresenter
import com.renlenor.mybuilder.base.MvpView

class UserContactInformationContract {

    interface View : MvpView {
        /**
         * Wires the save button to the profile update; the address block shows only for a user
         * who sends samples.
         */
        fun initSaveUi(showSamples: Boolean)

        /**
         * Forgets the chosen photo once it has been saved.
         */
        fun resetImageUri()

        fun setUserDetails()

        /**
         * A null message dismisses the progress dialog.
         */
        fun showDialog(message: String?)

        fun showUserUpdateSuccessView()

        fun showError(error: String?)

        fun finish()
    }

    interface Presenter : MvpPresenter<View> {
        fun saveActivityWasInitiated()

        fun isShowSamples(): Boolean

        /**
         * Loads the stored return address for a user who sends samples, then calls back initSaveUi.
         */
        fun checkReturnAddressNeeded()

        /**
         * A null fileUri keeps the current photo, an empty one removes it, any other uploads it.
         */
        fun saveUserData(userData: HashMap<String, String>, fileUri: Uri?)

        fun saveUser(first: String, last: String, email: String, phone: String, password: String, fileUri: Uri?, distributorId: String?)
    }
}
