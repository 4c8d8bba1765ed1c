// Stand-in: Stripe's Android SDK as served here (20.47.3) has no com.stripe.android.paymentelement
// package, which the repository's Stripe-package files name. A plain type, so those files compile.
package com.stripe.android.paymentelement.confirmation

interface ConfirmationHandler {
    interface Factory
}
