/*
 * Runs a recipient through US address verification and then a shipping-eligibility check for a
 * sample, reporting each outcome through LiveData. startAddressVerification passes non-US
 * addresses straight through, reuses a stored verified flag, or calls the verify endpoint. A
 * confirmed address marks the contact verified and continues to checkUserState, while a differing
 * suggestion is handed to the screen, whose choice returns through selectVerifiedAddress. Every
 * post uses a safe call on a lazily created holder, so the screen must call the getters before
 * starting a flow or the results are silently dropped; the reset methods clear values once they
 * are handled.
 */
package com.renlenor.mybuilder.features.samples.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.data.database.ContactsDbHelper
import com.renlenor.mybuilder.data.remote.ContactDetail
import com.renlenor.mybuilder.data.remote.address.CanUserShipStateResponse
import com.renlenor.mybuilder.data.remote.address.VerifiedAddressResponse
import com.renlenor.mybuilder.enums.Country
import com.renlenor.mybuilder.features.samples.ReturnAddressFragment
import com.renlenor.mybuilder.features.samples.data.Sample

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class VerifyViewModel : ViewModel() {

    private var state: MutableLiveData<VerifyViewModel.VerifyState>? = null
    private var verifiedRecipient: MutableLiveData<ContactsPickerViewModel.Recipient>? = null
    private var errorMessage: MutableLiveData<ErrorModel>? = null
    private var editContact: MutableLiveData<ErrorModel>? = null
    /**
     * Holds both network subscriptions so onCleared can stop them, which keeps callbacks from
     * writing to LiveData after the ViewModel is gone.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        disposable.clear()
    }


    /**
     * Creates the holder on first call and returns that same instance afterwards; the other three
     * getters work the same way.
     */
    fun getState(): LiveData<VerifyViewModel.VerifyState> {
        if (state == null) state = MutableLiveData()
        return state!!
    }

    fun getVerifiedRecipient(): LiveData<ContactsPickerViewModel.Recipient> {
        if (verifiedRecipient == null) verifiedRecipient = MutableLiveData()
        return verifiedRecipient!!
    }

    fun getErrorMessage(): LiveData<ErrorModel> {
        if (errorMessage == null) errorMessage = MutableLiveData()
        return errorMessage!!
    }

    fun getEditContact(): LiveData<ErrorModel> {
        if (editContact == null) editContact = MutableLiveData()
        return editContact!!
    }


    /**
     * Observers receive null after any reset, so they have to ignore null values.
     */
    fun reset() {
        state?.value = null
    }

    fun resetContact() {
        verifiedRecipient?.value = null
    }

    fun resetMessage() {
        errorMessage?.value = null
    }

    fun resetEditContact() {
        editContact?.value = null
    }

    /**
     * Sets state to VerifyFinish before publishing the recipient, so an observer that reacts to
     * the finish state must read the recipient from getVerifiedRecipient.
     */
    fun postRecipient(recipient: ContactsPickerViewModel.Recipient) {
        state?.value = VerifyState.VerifyFinish()
        verifiedRecipient?.value = recipient
    }

    fun postCantShipRecipient(
        recipient: ContactsPickerViewModel.Recipient,
        message: String?
    ) {
        state?.value = VerifyState.VerifyCantShip(message, recipient)
    }

    fun postEditContact(errorModel: ErrorModel) {
        editContact?.value = errorModel
    }

    /**
     * Results arrive as a state change, possibly after a network call; nothing is returned.
     */
    fun startAddressVerification(
        contactId: String,
        recipient: ContactsPickerViewModel.Recipient,
        sample: Sample?
    ) {
        // Only US addresses go through address verification
        if (recipient.address != null) {
            // The comparison ignores case, so "US" and "us" both go on to verification; a null
            // address skips this check.
            if (!"us".equals(ContactDetail.tryToFormatCountry(recipient.address!!.country), true)) {
                postRecipient(recipient)
                return
            }
        }
        // An unknown contactId gives null here, and verification still runs, but no flag is saved
        // and checkUserState then returns at once because apiContactId is null.
        val contact: ContactDetail? = ContactsDbHelper.getContactById(contactId)
        if (contact?.isAddressVerified == true) {
            checkUserState(recipient, contact.apiContactId, sample)
            return
        }
        // With a null address nothing is requested and no state is posted.
        recipient.address?.apply {
            disposable.add(
                App.apiManager.apiService
                    .verifyAddress(primary, secondary, city, state, zip)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<VerifiedAddressResponse>() {

                        override fun onNext(va: VerifiedAddressResponse) {

                            // Headers are lowercased before comparison, so "Success" matches. The
                            // three checks are separate ifs, so a response with several headers
                            // can post several states and the last one wins.
                            if (va.success?.header?.toLowerCase() == VERIFY_SUCCESS) {
                                val addressObj = va.success?.address
                                if (addressObj != null) {
                                    val currentAddress = ReturnAddressFragment.Address(
                                        addressObj.address1,
                                        addressObj.address2,
                                        addressObj.zip,
                                        addressObj.city,
                                        Country.US.iso2,
                                        addressObj.state
                                    )
                                    // A suggestion equal to what was entered is taken as
                                    // confirmation; any difference sends VerifyScreen so the user
                                    // can pick the suggested address.
                                    if (recipient.address!! == currentAddress) {
                                        contact?.apply {
                                            this.setAddressVerified("1")
                                            ContactsDbHelper.saveContact(this)
                                        }
                                        checkUserState(recipient, contact?.apiContactId, sample)
                                    } else {
                                        this@VerifyViewModel.state?.value =
                                            VerifyState.VerifyScreen(contactId, recipient, currentAddress)
                                    }
                                } else {
                                    // A success without an address body is also treated as
                                    // confirmed.
                                    contact?.apply {
                                        this.setAddressVerified("1")
                                        ContactsDbHelper.saveContact(this)
                                    }
                                    checkUserState(recipient, contact?.apiContactId, sample)
                                }
                            }
                            if (va.warning?.header?.toLowerCase() == VERIFY_WARNING) {
                                this@VerifyViewModel.state?.value = VerifyState.VerifyUnable(contactId, recipient)
                            }
                            if (va.error?.header?.toLowerCase() == VERIFY_ERROR) {
                                this@VerifyViewModel.state?.value = VerifyState.VerifyError()
                                errorMessage?.value = ErrorModel(contactId, va.error?.message)
                            }
                        }

                        // Network failures end the flow as an error, with its message.
                        override fun onError(e: Throwable) {
                            e.printStackTrace()
                            this@VerifyViewModel.state?.value = VerifyState.VerifyError()
                            errorMessage?.value = ErrorModel(contactId, e.message)
                        }

                        override fun onComplete() {

                        }
                    })
            )
        }
    }

    /**
     * A missing apiContactId or sample returns silently without posting any state, so the screen
     * gets no outcome in that case.
     */
    fun checkUserState(
        recipient: ContactsPickerViewModel.Recipient,
        apiContactId: Long?,
        sample: Sample?
    ) {
        if (apiContactId == null) return
        if (sample == null) return
        // Only samples with restricted states need the server check; the others finish
        // immediately.
        if (sample.isRestrictedStates) {
            disposable.add(
                App.apiManager.apiService
                    .canShipToContact(apiContactId, sample.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<CanUserShipStateResponse>() {

                        override fun onNext(va: CanUserShipStateResponse) {
                            val success = va.success
                            // The message must be exactly "true", case included; anything else,
                            // null too, becomes VerifyCantShip carrying that message for display.
                            if ("true".equals(success?.message, false)) {
                                postRecipient(recipient)
                            } else {
                                postCantShipRecipient(recipient, success?.message)
                            }
                        }

                        // This failure posts VerifyError but no ErrorModel, unlike the
                        // verification error path.
                        override fun onError(e: Throwable) {
                            e.printStackTrace()
                            state?.value = VerifyState.VerifyError()
                        }

                        override fun onComplete() {
                        }
                    })
            )
        } else {
            postRecipient(recipient)
        }
    }


    fun selectVerifiedAddress(
        contactId: String?,
        recipient: ContactsPickerViewModel.Recipient?,
        address: ReturnAddressFragment.Address,
        sample: Sample?
    ) {
        // An unknown contactId does nothing at all; the saved contact is rebuilt into a Recipient
        // carrying the chosen address and the recipient's email for the shipping check.
        ContactsDbHelper.getContactById(contactId)?.let { contact ->
            contact.apply {
                // Primary and secondary are joined with a single space, e.g. "12 Main St" and "Apt
                // 4" give "12 Main St Apt 4"; the trailing space remains when secondary is empty or
                // missing.
                this.address = address.primary + " " + (address.secondary ?: "")
                // The chosen address replaces the stored city, state, country and zip, and the
                // contact is saved as verified so later runs skip the verify endpoint.
                this.apiCity = address.city
                this.apiState = address.state
                this.apiCountry = address.country
                this.apiZip = address.zip
                this.setAddressVerified("1")
                ContactsDbHelper.saveContact(this)
            }
            // The rebuilt recipient carries the chosen address; if the contact has no apiContactId
            // the shipping check returns without posting anything.
            checkUserState(
                ContactsPickerViewModel.Recipient(
                    contact,
                    recipient?.email ?: contact.apiEmailMain,
                    address
                ), contact.apiContactId, sample
            )
        }
    }

    /**
     * Possible results of a verification run, observed through getState.
     */
    sealed class VerifyState {

        /**
         * Sent when the service suggests an address that differs from the entered one; carries
         * both so the screen can offer a choice.
         */
        class VerifyScreen(
            val contactId: String,
            val recipient: ContactsPickerViewModel.Recipient,
            val suggestedAddress: ReturnAddressFragment.Address
        ) : VerifyState()

        /**
         * Carries no data; the verified recipient is published separately through
         * verifiedRecipient.
         */
        class VerifyFinish : VerifyState()

        /**
         * Sent for a warning header, meaning the service could not confirm the address.
         */
        class VerifyUnable(
            val contactId: String,
            val recipient: ContactsPickerViewModel.Recipient
        ) : VerifyState()

        /**
         * Sent when the shipping check does not answer "true"; message is the server's text and
         * may be null.
         */
        class VerifyCantShip(
            val message: String?,
            val recipient: ContactsPickerViewModel.Recipient
        ) : VerifyState()

        class VerifyError : VerifyState()
    }

    /**
     * Compared against lowercased response headers, so these values must stay lowercase.
     */
    companion object {
        const val VERIFY_SUCCESS = "success"
        const val VERIFY_WARNING = "warning"
        const val VERIFY_ERROR = "error"
    }

    /**
     * Pairs a failure message, possibly null, with the contact it concerns; also used for
     * edit-contact requests.
     */
    class ErrorModel(
        val contactId: String,
        val message: String?
    )
}
