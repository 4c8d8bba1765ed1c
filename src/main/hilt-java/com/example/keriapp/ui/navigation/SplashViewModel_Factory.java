/*
 * Creates SplashViewModel objects for Dagger, needing only a SupabaseClient. get takes a client
 * from the stored provider and passes it to newInstance, which calls the constructor. create
 * builds the factory around a provider, and newInstance can also be called directly with a client
 * already in hand.
 */
package com.example.keriapp.ui.navigation;

import dagger.internal.Factory;

import io.github.jan.supabase.SupabaseClient;

import javax.inject.Provider;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final Provider<SupabaseClient> supabaseClientProvider;

  public SplashViewModel_Factory(Provider<SupabaseClient> supabaseClientProvider) {
    this.supabaseClientProvider = supabaseClientProvider;
  }

  @Override
  public SplashViewModel get() {
    return newInstance(supabaseClientProvider.get());
  }

  public static SplashViewModel_Factory create(
      Provider<SupabaseClient> supabaseClientProvider) {
    return new SplashViewModel_Factory(supabaseClientProvider);
  }

  public static SplashViewModel newInstance(SupabaseClient supabaseClient) {
    return new SplashViewModel(supabaseClient);
  }
}
