/*
 * Supplies the Stripe account id as a Function0<String> by delegating to
 * SharedPaymentElementViewModelModule.Companion.provideStripeAccountId. Like the publishable key
 * factory, it passes the payment configuration Provider through without calling get(), which
 * leaves any lookup to the companion code.
 */
package com.stripe.android.paymentelement.embedded;

import com.stripe.android.PaymentConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

public final class SharedPaymentElementViewModelModule_Companion_ProvideStripeAccountIdFactory implements Factory<Function0<String>> {
  private final Provider<PaymentConfiguration> paymentConfigurationProvider;

  public SharedPaymentElementViewModelModule_Companion_ProvideStripeAccountIdFactory(
      Provider<PaymentConfiguration> paymentConfigurationProvider) {
    this.paymentConfigurationProvider = paymentConfigurationProvider;
  }

  @Override
  public Function0<String> get() {
    return provideStripeAccountId(paymentConfigurationProvider);
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvideStripeAccountIdFactory create(
      Provider<PaymentConfiguration> paymentConfigurationProvider) {
    return new SharedPaymentElementViewModelModule_Companion_ProvideStripeAccountIdFactory(paymentConfigurationProvider);
  }

  public static Function0<String> provideStripeAccountId(
      Provider<PaymentConfiguration> paymentConfiguration) {
    // checkNotNullFromProvides turns a null return into a NullPointerException, so consumers of
    // this binding always receive a function rather than null.
    return Preconditions.checkNotNullFromProvides(SharedPaymentElementViewModelModule.Companion.provideStripeAccountId(paymentConfiguration));
  }
}
