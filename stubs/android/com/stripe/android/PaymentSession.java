// Stand-in for com.stripe.android.PaymentSession (stripe-android's old PaymentSession API; Stripe
// billing cannot be reached here): a session starts and, as the library does once it has the
// customer, reports its data, with no payment method selected. Nothing is ever paid unless a
// payment method comes back in a result (its id as the EXTRA_PAYMENT_METHOD_ID extra), which the
// session then reports as the one the user selected.
package com.stripe.android;

import android.app.Activity;
import android.content.Intent;

public class PaymentSession {

    public static final String EXTRA_PAYMENT_METHOD_ID = "payment_method_id";

    private PaymentSessionListener listener;

    public PaymentSession(Activity activity) {
    }

    public boolean init(PaymentSessionListener listener, PaymentSessionConfig config) {
        this.listener = listener;
        listener.onPaymentSessionDataChanged(new PaymentSessionData(null));
        return true;
    }

    public boolean handlePaymentData(int requestCode, int resultCode, Intent data) {
        String paymentMethodId = data.getStringExtra(EXTRA_PAYMENT_METHOD_ID);
        if (listener == null || resultCode != Activity.RESULT_OK || paymentMethodId == null) {
            return false;
        }
        listener.onPaymentSessionDataChanged(new PaymentSessionData(paymentMethodId));
        return true;
    }

    public void onDestroy() {
        listener = null;
    }

    public interface PaymentSessionListener {
        void onCommunicatingStateChanged(boolean isCommunicating);

        void onError(int errorCode, String errorMessage);

        void onPaymentSessionDataChanged(PaymentSessionData data);
    }
}
