/*
 * Builds ProfileViewModel instances for injection from two providers, one for a Supabase client
 * and one for the Stripe service. Each get() call resolves both providers and hands the values to
 * newInstance, so every call makes a new view model.
 */
package com.example.keriapp.ui.profile;

import com.example.keriapp.data.remote.StripeService;

import dagger.internal.Factory;

import io.github.jan.supabase.SupabaseClient;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<SupabaseClient> supabaseClientProvider;

  private final Provider<StripeService> stripeServiceProvider;

  public ProfileViewModel_Factory(Provider<SupabaseClient> supabaseClientProvider,
      Provider<StripeService> stripeServiceProvider) {
    this.supabaseClientProvider = supabaseClientProvider;
    this.stripeServiceProvider = stripeServiceProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Providers are resolved at call time, not when the factory is constructed, so each view model
    // gets whatever the providers yield at that moment.
    return newInstance(supabaseClientProvider.get(), stripeServiceProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<SupabaseClient> supabaseClientProvider,
      Provider<StripeService> stripeServiceProvider) {
    return new ProfileViewModel_Factory(supabaseClientProvider, stripeServiceProvider);
  }

  public static ProfileViewModel newInstance(SupabaseClient supabaseClient,
      StripeService stripeService) {
    return new ProfileViewModel(supabaseClient, stripeService);
  }
}
