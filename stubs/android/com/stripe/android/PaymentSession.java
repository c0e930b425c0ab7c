// Stand-in for com.stripe.android.PaymentSession (stripe-android's old PaymentSession API; Stripe
// billing cannot be reached here): a session starts and, as the library does once it has the
// customer, reports its data to its listener, but no payment method is ever selected, so nothing
// is ever paid.
package com.stripe.android;

import android.app.Activity;
import android.content.Intent;

public class PaymentSession {

    private PaymentSessionListener listener;

    public PaymentSession(Activity activity) {
    }

    public boolean init(PaymentSessionListener listener, PaymentSessionConfig config) {
        this.listener = listener;
        listener.onPaymentSessionDataChanged(new PaymentSessionData(null));
        return true;
    }

    public boolean handlePaymentData(int requestCode, int resultCode, Intent data) {
        return false;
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
