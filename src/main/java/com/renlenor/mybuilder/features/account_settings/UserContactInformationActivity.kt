/*
 * Shows the contact-information form in one fragment container and gives that fragment the first
 * chance at every back press, whether it comes from the system back key or the toolbar's up arrow.
 */
package com.renlenor.mybuilder.features.account_settings

import android.os.Bundle
import android.view.MenuItem

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseActivity
import com.renlenor.mybuilder.base.BaseFragment

/**
 * Hosts UserContactInformationFragment, which reads ACCOUNT_INFO_TITLE or "extra_create_account"
 * from this activity's intent and sets its result.
 */
class UserContactInformationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_contact_information)
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and replacing it again would drop its saved state.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                .replace(R.id.contact_info_container, UserContactInformationFragment.newInstance()).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // A fragment that handles back returns true; false, or no fragment in the container, falls
        // through to the default back behaviour.
        val fragment = supportFragmentManager.findFragmentById(R.id.contact_info_container) as BaseFragment?
        if (fragment?.onBackPressed() != true) super.onBackPressed()
    }
}
