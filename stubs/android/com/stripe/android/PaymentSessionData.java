// Stand-in for com.stripe.android.PaymentSessionData (stripe-android; Stripe billing cannot be
// reached here): no payment method is ever selected.
package com.stripe.android;

public class PaymentSessionData {

    public String getSelectedPaymentMethodId() {
        return null;
    }
}
