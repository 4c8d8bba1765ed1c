/*
 * Supplies a Function0<String> for the publishable key by delegating to
 * SharedPaymentElementViewModelModule.Companion.providePublishableKey. The payment configuration
 * provider is never resolved here. It is passed on as a Provider, so the configuration is looked
 * up only if and when the companion code calls it.
 */
package com.stripe.android.paymentelement.embedded;

import com.stripe.android.PaymentConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

public final class SharedPaymentElementViewModelModule_Companion_ProvidePublishableKeyFactory implements Factory<Function0<String>> {
  private final Provider<PaymentConfiguration> paymentConfigurationProvider;

  public SharedPaymentElementViewModelModule_Companion_ProvidePublishableKeyFactory(
      Provider<PaymentConfiguration> paymentConfigurationProvider) {
    this.paymentConfigurationProvider = paymentConfigurationProvider;
  }

  @Override
  public Function0<String> get() {
    return providePublishableKey(paymentConfigurationProvider);
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvidePublishableKeyFactory create(
      Provider<PaymentConfiguration> paymentConfigurationProvider) {
    return new SharedPaymentElementViewModelModule_Companion_ProvidePublishableKeyFactory(paymentConfigurationProvider);
  }

  public static Function0<String> providePublishableKey(
      Provider<PaymentConfiguration> paymentConfiguration) {
    // A null result from the companion method makes checkNotNullFromProvides throw a
    // NullPointerException instead of injecting null.
    return Preconditions.checkNotNullFromProvides(SharedPaymentElementViewModelModule.Companion.providePublishableKey(paymentConfiguration));
  }
}
