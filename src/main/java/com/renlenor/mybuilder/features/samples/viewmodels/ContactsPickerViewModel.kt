package com.renlenor.mybuilder.features.samples.viewmodels

import android.os.Parcelable

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.data.database.ContactsDbHelper
import com.renlenor.mybuilder.data.remote.ContactDetail
import com.renlenor.mybuilder.features.samples.ReturnAddressFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.parcel.Parcelize

/**
 * Turns a chosen contact into a recipient: one address and one email of the stored contact.
 */
class ContactsPickerViewModel : ViewModel() {

    private val pickedContact = MutableLiveData<Recipient>()
    private val contactToComplete = MutableLiveData<String>()
    private val disposable = CompositeDisposable()

    fun getPickedContact(): LiveData<Recipient> = pickedContact

    /**
     * The id of a chosen contact whose address and email the user must choose first.
     */
    fun getContactToComplete(): LiveData<String> = contactToComplete

    fun resetState() {
        pickedContact.value = null
        contactToComplete.value = null
    }

    override fun onCleared() {
        disposable.dispose()
    }

    /**
     * A contact with exactly one address and one email is picked at once; any other must have
     * them chosen. A contact not stored yet is fetched and stored first; an unknown one is ignored.
     */
    fun selectContact(contactId: String?) {
        val contact = ContactsDbHelper.getContactById(contactId)
        if (contact != null) return select(contactId, contact)
        disposable.add(App.apiManager.apiService.getContact(contactId ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ wrapper ->
                wrapper.contacts?.firstOrNull()?.let {
                    ContactsDbHelper.saveContact(it)
                    select(contactId, it)
                }
            }, { it.printStackTrace() }))
    }

    private fun select(contactId: String?, contact: ContactDetail) {
        val emails = contact.emailAddresses
        val addresses = contact.fullAddressesFiltered
        if (emails.size == 1 && addresses.size == 1) {
            selectContactAddressAndEmail(contact, emails[0][1], addresses[0])
        } else {
            contactToComplete.value = contactId
        }
    }

    fun selectContactAddressAndEmail(contact: ContactDetail, email: String, address: ReturnAddressFragment.Address) {
        pickedContact.value = Recipient(contact, email, address)
    }

    /**
     * A contact with the address and email that a sample goes to. The id is the contact's API id,
     * which also keys the stored contact.
     */
    @Parcelize
    class Recipient(
        val id: String?,
        val name: String?,
        val email: String?,
        val address: ReturnAddressFragment.Address?
    ) : Parcelable {

        constructor(contact: ContactDetail, email: String?, address: ReturnAddressFragment.Address) :
                this(contact.apiContactId?.toString(), listOfNotNull(contact.firstName, contact.lastName).joinToString(" "), email, address)

        constructor(recipient: Recipient, address: ReturnAddressFragment.Address) :
                this(recipient.id, recipient.name, recipient.email, address)
    }
}
