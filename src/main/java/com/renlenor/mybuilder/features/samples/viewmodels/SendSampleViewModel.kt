package com.renlenor.mybuilder.features.samples.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.features.samples.data.DetailedCharges
import com.renlenor.mybuilder.features.samples.data.Sample

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The sample being sent, its recipients, what sending costs, and the payment.
 */
class SendSampleViewModel : ViewModel() {

    private val disposable = CompositeDisposable()
    private val samples = HashMap<String?, MutableLiveData<Sample>>()
    private var sample: Sample? = null
    private val recipients = MutableLiveData<List<ContactsPickerViewModel.Recipient>>().apply { value = emptyList() }
    private val charges = MutableLiveData<DetailedCharges>()
    private val paymentSuccess = MutableLiveData<Boolean>()
    private val paymentError = MutableLiveData<String>()
    private val readyToPay = MutableLiveData<Boolean>()
    private val googlePay = MutableLiveData<Boolean>()

    /**
     * Set by GooglePayManager: whether the device can pay with Google Pay.
     */
    var googlePayReady = false

    override fun onCleared() {
        super.onCleared()
        disposable.clear()
    }

    fun getPaymentSuccess(): LiveData<Boolean> = paymentSuccess
    fun getReadyToPay(): LiveData<Boolean> = readyToPay
    fun getGooglePay(): LiveData<Boolean> = googlePay
    fun getRecipients(): LiveData<List<ContactsPickerViewModel.Recipient>> = recipients
    fun getCharges(): LiveData<DetailedCharges> = charges

    /**
     * A failed payment's message; empty when there is none to tell.
     */
    fun getPaymentError(): LiveData<String> = paymentError

    fun resetSuccess() {
        paymentSuccess.value = null
    }

    fun resetError() {
        paymentError.value = null
    }

    fun payWithGooglePay(pay: Boolean) {
        googlePay.value = pay
    }

    /**
     * The sample with this key from the samples index, or the first sample when no key is given.
     * Each key is loaded once; the sample found becomes the one that is sent.
     */
    fun getSample(key: String?): LiveData<Sample> = samples.getOrPut(key) {
        MutableLiveData<Sample>().also { live ->
            disposable.add(App.apiManager.apiService.getSamples()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ container ->
                    live.value = container.assets?.firstOrNull { key == null || it.key == key }
                    if (live.value != null && sample == null) {
                        sample = live.value
                        calculate()
                    }
                }, { paymentError.value = it.message ?: "" }))
        }
    }

    /**
     * Adds a verified recipient, in place of an earlier one for the same contact, and prices the
     * new list.
     */
    fun addRecipient(recipient: ContactsPickerViewModel.Recipient) {
        recipients.value = recipients.value!!.filterNot { it.id == recipient.id } + recipient
        calculate()
    }

    private fun calculate() {
        charges.value = null
        val sampleId = sample?.id ?: return
        if (recipients.value!!.isEmpty()) return
        disposable.add(App.apiManager.apiService.calculatePayment(sampleId, recipientIds())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ charges.value = it }, { paymentError.value = it.message ?: "" }))
    }

    /**
     * Sends the sample once it is priced: through the credits when they cover every recipient,
     * else through Google Pay when the device is ready for it, else through a card.
     */
    fun pay() {
        val due = charges.value ?: return
        when {
            due.isCovered() -> send(due.amount, null)
            googlePayReady -> googlePay.value = true
            else -> readyToPay.value = true
        }
    }

    /**
     * Pays what the credits do not cover with the card chosen in the payment session; with no
     * card chosen the payment fails.
     */
    fun addCard(paymentMethodId: String?) {
        readyToPay.value = false
        if (paymentMethodId == null) paymentFailed(null) else send(charges.value?.amount ?: 0, paymentMethodId)
    }

    fun paymentFailed(message: String?) {
        paymentError.value = message ?: ""
        paymentSuccess.value = false
    }

    private fun send(amount: Int, source: String?) {
        disposable.add(App.apiManager.apiService.pay(sample!!.id!!, recipientIds(), amount, null, source)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.success) paymentSuccess.value = true else paymentFailed(it.message)
            }, { paymentFailed(it.message) }))
    }

    private fun recipientIds() = recipients.value!!.mapNotNull { it.id }
}
