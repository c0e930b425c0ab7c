/*
 * Shows a contact read from the local contacts database by its API id. Only when none is stored
 * does it ask the API, store the first contact returned and show it. Its emails and phones fill
 * two ListViews. Each list's adapter calls back into this activity, which starts a mail, dialer or
 * SMS app.
 */
package com.renlenor.mybuilder.features.contacts

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseActivity
import com.renlenor.mybuilder.data.database.ContactsDbHelper
import com.renlenor.mybuilder.data.remote.ContactDetail
import com.renlenor.mybuilder.features.contacts.adapters.ContactListAdapter
import com.renlenor.mybuilder.interfaces.OnEmailClicked
import com.renlenor.mybuilder.interfaces.OnPhoneClicked
import com.renlenor.mybuilder.utils.ErrorType

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A contact's name, emails and phones. The stored contact is shown; one not stored yet is fetched
 * and stored. An email opens a mail to it, a phone a call, its message icon an SMS.
 */
class ContactDetailActivity : BaseActivity(), OnEmailClicked, OnPhoneClicked {

    private val disposable = CompositeDisposable()
    /**
     * Set first in onCreate, before either path can reach showContact.
     */
    private lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_detail)

        toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        toolbar.setNavigationOnClickListener { finish() }

        val remoteId = intent.getStringExtra(EXTRA_REMOTE_ID)
        // The local copy is looked up first, so a contact stored before opens without a network
        // call.
        val contact = ContactsDbHelper.getContactById(remoteId)
        if (contact != null) {
            showContact(contact)
            // Skips the request; a stored contact is never refreshed from the API here.
            return
        }
        // A missing id is sent as an empty string.
        disposable.add(App.apiManager.apiService.getContact(remoteId ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ wrapper ->
                wrapper.contacts?.firstOrNull()?.let {
                    // Stored before being shown, so the next opening finds it locally.
                    ContactsDbHelper.saveContact(it)
                    showContact(it)
                }
            }, { Toast.makeText(this, ErrorType.newInstance(it).message, Toast.LENGTH_LONG).show() }))
    }

    override fun onDestroy() {
        disposable.dispose()
        super.onDestroy()
    }

    private fun showContact(contact: ContactDetail) {
        // Null parts are dropped: first name Ann with no last name gives "Ann"; both null give an
        // empty title.
        toolbar.title = listOfNotNull(contact.firstName, contact.lastName).joinToString(" ")
        findViewById<ListView>(R.id.contact_emails).adapter =
            ContactListAdapter(contact.emailAddresses, R.layout.list_item_contact_detail).apply { setEmailListener(this@ContactDetailActivity) }
        findViewById<ListView>(R.id.contact_phones).adapter =
            ContactListAdapter(contact.phones, R.layout.list_item_detail_phone).apply { setPhoneListener(this@ContactDetailActivity) }
    }

    override fun onEmailClick(email: String) {
        // SENDTO with a mailto address is handled only by mail apps.
        startActivity(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null)))
    }

    override fun onPhoneClick(phone: String) {
        // ACTION_DIAL opens the dialer with the number filled in; the user places the call.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)))
    }

    override fun onMessageClick(phone: String) {
        // The smsto scheme opens a messaging app addressed to this number.
        startActivity(Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phone, null)))
    }

    companion object {
        private const val EXTRA_REMOTE_ID = "extra_remote_id"

        /**
         * Opens the contact with this API id.
         */
        @JvmStatic
        fun openDetailedContactWithRemoteId(context: Context, remoteId: String) {
            val intent = Intent(context, ContactDetailActivity::class.java)
            // Started without a result; the id is read back in onCreate.
            intent.putExtra(EXTRA_REMOTE_ID, remoteId)
            context.startActivity(intent)
        }
    }
}
