package com.renlenor.mybuilder.features.app_launch.contracts

import com.renlenor.mybuilder.base.MvpView

class OauthLoginFragmentContract {

    interface View : MvpView {
        /**
         * Called with the access token that a partner sign-in yielded, or null when it yielded none.
         */
        fun initOauthLogin(oauth: String?)
    }
}
