package com.renlenor.mybuilder.features.app_launch

import android.os.Bundle

import com.renlenor.mybuilder.base.BaseActivity
import com.renlenor.mybuilder.features.news_feed.NewsFeedFragment

/**
 * The launcher: shows the news feed of all contacts.
 */
class SplashScreenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, NewsFeedFragment.newInstance(null))
                .commit()
        }
    }
}
