package com.renlenor.mybuilder.features.samples

import android.app.Activity
import android.content.Intent

import com.renlenor.mybuilder.features.samples.viewmodels.SendSampleViewModel

/**
 * Google Pay for the send-sample screen. Google Pay (billing) cannot be reached here, so the device
 * is never ready to pay with it and every request ends unpaid.
 */
class GooglePayManager(activity: Activity, private val model: SendSampleViewModel) {

    private var readyToPay = false

    fun init() {
        readyToPay = false
    }

    /**
     * Tells the model whether Google Pay can be offered.
     */
    fun isReadyToPay(): Boolean {
        model.googlePayReady = readyToPay
        return readyToPay
    }

    fun pay() {
        model.paymentFailed(null)
    }

    /**
     * No Google Pay request is ever started, so no result belongs to it.
     */
    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun clear() {
    }
}
