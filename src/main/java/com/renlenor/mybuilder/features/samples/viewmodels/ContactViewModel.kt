package com.renlenor.mybuilder.features.samples.viewmodels

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renlenor.mybuilder.data.database.ContactsDbHelper
import com.renlenor.mybuilder.data.remote.ContactDetail

/**
 * The contact whose address and email are being chosen.
 */
class ContactViewModel : ViewModel() {

    private val contactDetails = MutableLiveData<ContactDetail>()

    fun getContactDetails(): LiveData<ContactDetail> = contactDetails

    fun presetContact(contact: ContactDetail?) {
        contactDetails.value = contact
    }

    /**
     * Opens the device's contact editor with the contact's name, email and address, once the
     * permission to write contacts is granted; without it, asks for it. The fragment gets the
     * answers under REQUEST_PERMISSION and REQUEST_EDIT.
     */
    fun editContact(fragment: Fragment) {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(arrayOf(Manifest.permission.WRITE_CONTACTS), REQUEST_PERMISSION)
            return
        }
        val contact = contactDetails.value
        fragment.startActivityForResult(Intent(Intent.ACTION_INSERT_OR_EDIT).apply {
            type = ContactsContract.Contacts.CONTENT_ITEM_TYPE
            putExtra(ContactsContract.Intents.Insert.NAME, listOfNotNull(contact?.firstName, contact?.lastName).joinToString(" "))
            putExtra(ContactsContract.Intents.Insert.EMAIL, contact?.apiEmailMain)
            putExtra(ContactsContract.Intents.Insert.POSTAL, contact?.fullAddressesFiltered?.firstOrNull()?.formattedAddress)
        }, REQUEST_EDIT)
    }

    /**
     * Reloads the contact from the stored contacts.
     */
    fun updateContact() {
        contactDetails.value = ContactsDbHelper.getContactById(contactDetails.value?.apiContactId?.toString())
    }

    companion object {
        /**
         * The request codes that SelectInfoFragment answers.
         */
        const val REQUEST_PERMISSION = 4
        const val REQUEST_EDIT = 10012
    }
}
