// Stand-ins: Stripe's Android SDK as served here (20.47.3) has no com.stripe.android.paymentelement
// package, which the repository's Stripe-package files name. Plain types, so those files compile;
// the module's Companion builds the SDK's real analytics factory and reads the real configuration.
package com.stripe.android.paymentelement.embedded

import android.content.Context
import androidx.lifecycle.ViewModel
import com.stripe.android.PaymentConfiguration
import com.stripe.android.core.networking.AnalyticsRequestFactory
import com.stripe.android.networking.PaymentAnalyticsRequestFactory
import com.stripe.android.paymentelement.confirmation.ConfirmationHandler
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext

interface EmbeddedConfirmationStateHolderFactory
interface EmbeddedConfigurationHandler
interface PaymentOptionDisplayDataFactory
interface EmbeddedSelectionHolder
interface EmbeddedContentHelperFactory

/**
 * This stub only holds its constructor arguments and has an empty body, unlike the Stripe SDK's
 * class of this name, which has methods of its own.
 */
class SharedPaymentElementViewModel(
    val confirmationStateHolderFactory: EmbeddedConfirmationStateHolderFactory,
    val confirmationHandlerFactory: ConfirmationHandler.Factory,
    val ioContext: CoroutineContext,
    val configurationHandler: EmbeddedConfigurationHandler,
    val paymentOptionDisplayDataFactory: PaymentOptionDisplayDataFactory,
    val selectionHolder: EmbeddedSelectionHolder,
    val embeddedContentHelperFactory: EmbeddedContentHelperFactory,
) : ViewModel()

interface SharedPaymentElementViewModelModule {
    companion object {
        fun provideAnalyticsRequestFactory(
            context: Context,
            paymentConfiguration: Provider<PaymentConfiguration>,
        ): AnalyticsRequestFactory = PaymentAnalyticsRequestFactory(
            context,
            Provider { paymentConfiguration.get().publishableKey },
        )

        fun providePublishableKey(paymentConfiguration: Provider<PaymentConfiguration>): () -> String =
            { paymentConfiguration.get().publishableKey }

        fun provideStripeAccountId(paymentConfiguration: Provider<PaymentConfiguration>): () -> String? =
            { paymentConfiguration.get().stripeAccountId }
    }
}
