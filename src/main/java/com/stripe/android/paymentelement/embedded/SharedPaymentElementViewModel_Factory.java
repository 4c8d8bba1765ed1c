/*
 * Builds SharedPaymentElementViewModel instances for injection from seven providers: the
 * confirmation state holder factory, confirmation handler factory, IO coroutine context,
 * configuration handler, payment option display data factory, selection holder and content helper
 * factory. The constructor only stores the providers. get() resolves all seven and passes the
 * values to newInstance, which calls the view model constructor. create is the static entry point
 * that wraps the same providers in a new factory.
 */
package com.stripe.android.paymentelement.embedded;

import com.stripe.android.paymentelement.confirmation.ConfirmationHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

public final class SharedPaymentElementViewModel_Factory implements Factory<SharedPaymentElementViewModel> {
  /**
   * Each field holds a provider for one constructor argument, and the field order mirrors the
   * order in which newInstance passes arguments to SharedPaymentElementViewModel's constructor.
   */
  private final Provider<EmbeddedConfirmationStateHolderFactory> confirmationStateHolderFactoryProvider;

  private final Provider<ConfirmationHandler.Factory> confirmationHandlerFactoryProvider;

  private final Provider<CoroutineContext> ioContextProvider;

  private final Provider<EmbeddedConfigurationHandler> configurationHandlerProvider;

  private final Provider<PaymentOptionDisplayDataFactory> paymentOptionDisplayDataFactoryProvider;

  private final Provider<EmbeddedSelectionHolder> selectionHolderProvider;

  private final Provider<EmbeddedContentHelperFactory> embeddedContentHelperFactoryProvider;

  public SharedPaymentElementViewModel_Factory(
      Provider<EmbeddedConfirmationStateHolderFactory> confirmationStateHolderFactoryProvider,
      Provider<ConfirmationHandler.Factory> confirmationHandlerFactoryProvider,
      Provider<CoroutineContext> ioContextProvider,
      Provider<EmbeddedConfigurationHandler> configurationHandlerProvider,
      Provider<PaymentOptionDisplayDataFactory> paymentOptionDisplayDataFactoryProvider,
      Provider<EmbeddedSelectionHolder> selectionHolderProvider,
      Provider<EmbeddedContentHelperFactory> embeddedContentHelperFactoryProvider) {
    this.confirmationStateHolderFactoryProvider = confirmationStateHolderFactoryProvider;
    this.confirmationHandlerFactoryProvider = confirmationHandlerFactoryProvider;
    this.ioContextProvider = ioContextProvider;
    this.configurationHandlerProvider = configurationHandlerProvider;
    this.paymentOptionDisplayDataFactoryProvider = paymentOptionDisplayDataFactoryProvider;
    this.selectionHolderProvider = selectionHolderProvider;
    this.embeddedContentHelperFactoryProvider = embeddedContentHelperFactoryProvider;
  }

  @Override
  public SharedPaymentElementViewModel get() {
    // Providers are resolved left to right in constructor order on every call, so each get()
    // returns a new view model. Whether the dependencies themselves are shared depends on how each
    // provider is scoped.
    return newInstance(confirmationStateHolderFactoryProvider.get(), confirmationHandlerFactoryProvider.get(), ioContextProvider.get(), configurationHandlerProvider.get(), paymentOptionDisplayDataFactoryProvider.get(), selectionHolderProvider.get(), embeddedContentHelperFactoryProvider.get());
  }

  /**
   * Static counterpart to the constructor that lets injection code obtain a factory without naming
   * the constructor; it does no resolution of its own.
   */
  public static SharedPaymentElementViewModel_Factory create(
      Provider<EmbeddedConfirmationStateHolderFactory> confirmationStateHolderFactoryProvider,
      Provider<ConfirmationHandler.Factory> confirmationHandlerFactoryProvider,
      Provider<CoroutineContext> ioContextProvider,
      Provider<EmbeddedConfigurationHandler> configurationHandlerProvider,
      Provider<PaymentOptionDisplayDataFactory> paymentOptionDisplayDataFactoryProvider,
      Provider<EmbeddedSelectionHolder> selectionHolderProvider,
      Provider<EmbeddedContentHelperFactory> embeddedContentHelperFactoryProvider) {
    return new SharedPaymentElementViewModel_Factory(confirmationStateHolderFactoryProvider, confirmationHandlerFactoryProvider, ioContextProvider, configurationHandlerProvider, paymentOptionDisplayDataFactoryProvider, selectionHolderProvider, embeddedContentHelperFactoryProvider);
  }

  /**
   * Lets callers that already hold resolved dependencies build the view model directly, bypassing
   * the providers; arguments go to the constructor in the same order they are received.
   */
  public static SharedPaymentElementViewModel newInstance(
      EmbeddedConfirmationStateHolderFactory confirmationStateHolderFactory,
      ConfirmationHandler.Factory confirmationHandlerFactory, CoroutineContext ioContext,
      EmbeddedConfigurationHandler configurationHandler,
      PaymentOptionDisplayDataFactory paymentOptionDisplayDataFactory,
      EmbeddedSelectionHolder selectionHolder,
      EmbeddedContentHelperFactory embeddedContentHelperFactory) {
    return new SharedPaymentElementViewModel(confirmationStateHolderFactory, confirmationHandlerFactory, ioContext, configurationHandler, paymentOptionDisplayDataFactory, selectionHolder, embeddedContentHelperFactory);
  }
}
