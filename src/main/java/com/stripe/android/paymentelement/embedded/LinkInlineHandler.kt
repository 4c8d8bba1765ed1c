/*
 * Accepts inline user input, a possibly null payment selection and an enabled flag, and does
 * nothing with them.
 */
package com.stripe.android.paymentelement.embedded

import com.stripe.android.link.ui.inline.UserInput
import com.stripe.android.paymentsheet.model.PaymentSelection

internal class LinkInlineHandler {

    /**
     * Being an operator, an instance is called directly like a suspending function.
     */
    suspend operator fun invoke(
        input: UserInput,
        selection: PaymentSelection?,
        isEnabled: Boolean,
    ) {
        // Intentionally a no-op.
    }
}
