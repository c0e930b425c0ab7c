// Stand-in for com.stripe.android.PaymentSessionData (stripe-android; Stripe billing cannot be
// reached here): the id of the payment method selected, or null when none is.
package com.stripe.android;

public class PaymentSessionData {

    private final String selectedPaymentMethodId;

    public PaymentSessionData(String selectedPaymentMethodId) {
        this.selectedPaymentMethodId = selectedPaymentMethodId;
    }

    public String getSelectedPaymentMethodId() {
        return selectedPaymentMethodId;
    }
}
