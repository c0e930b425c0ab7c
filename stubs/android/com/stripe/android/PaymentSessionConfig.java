// Stand-in for com.stripe.android.PaymentSessionConfig (stripe-android; Stripe billing cannot be
// reached here): a session's settings, of which none is used.
package com.stripe.android;

public class PaymentSessionConfig {

    public static class Builder {
        public PaymentSessionConfig build() {
            return new PaymentSessionConfig();
        }
    }
}
