/*
 * Supplies an AnalyticsRequestFactory for injection by delegating to
 * SharedPaymentElementViewModelModule.Companion. The context provider is resolved on each get()
 * call. The payment configuration provider is passed through unresolved, which leaves it to the
 * companion method when, or whether, the configuration is read.
 */
package com.stripe.android.paymentelement.embedded;

import android.content.Context;

import com.stripe.android.PaymentConfiguration;
import com.stripe.android.core.networking.AnalyticsRequestFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SharedPaymentElementViewModelModule_Companion_ProvideAnalyticsRequestFactoryFactory implements Factory<AnalyticsRequestFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<PaymentConfiguration> paymentConfigurationProvider;

  /**
   * Stores both providers without resolving them, so nothing is read until get() or the static
   * method runs.
   */
  public SharedPaymentElementViewModelModule_Companion_ProvideAnalyticsRequestFactoryFactory(
      Provider<Context> contextProvider,
      Provider<PaymentConfiguration> paymentConfigurationProvider) {
    this.contextProvider = contextProvider;
    this.paymentConfigurationProvider = paymentConfigurationProvider;
  }

  @Override
  public AnalyticsRequestFactory get() {
    return provideAnalyticsRequestFactory(contextProvider.get(), paymentConfigurationProvider);
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvideAnalyticsRequestFactoryFactory create(
      Provider<Context> contextProvider,
      Provider<PaymentConfiguration> paymentConfigurationProvider) {
    return new SharedPaymentElementViewModelModule_Companion_ProvideAnalyticsRequestFactoryFactory(contextProvider, paymentConfigurationProvider);
  }

  public static AnalyticsRequestFactory provideAnalyticsRequestFactory(Context context,
      Provider<PaymentConfiguration> paymentConfiguration) {
    // checkNotNullFromProvides throws a NullPointerException if the companion method returns null,
    // so a null never reaches the injected consumer.
    return Preconditions.checkNotNullFromProvides(SharedPaymentElementViewModelModule.Companion.provideAnalyticsRequestFactory(context, paymentConfiguration));
  }
}
