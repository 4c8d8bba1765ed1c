/*
 * Produces DriverMapViewModel objects for Dagger. Each get asks the stored provider for a
 * SupabaseClient and forwards it to newInstance, which invokes the constructor.
 */
package com.example.keriapp.ui.carrier;

import dagger.internal.Factory;

import io.github.jan.supabase.SupabaseClient;

import javax.inject.Provider;

public final class DriverMapViewModel_Factory implements Factory<DriverMapViewModel> {
  /**
   * Holding a Provider rather than a client defers resolving the client until a view model is
   * actually requested.
   */
  private final Provider<SupabaseClient> supabaseClientProvider;

  public DriverMapViewModel_Factory(Provider<SupabaseClient> supabaseClientProvider) {
    this.supabaseClientProvider = supabaseClientProvider;
  }

  @Override
  public DriverMapViewModel get() {
    return newInstance(supabaseClientProvider.get());
  }

  public static DriverMapViewModel_Factory create(
      Provider<SupabaseClient> supabaseClientProvider) {
    return new DriverMapViewModel_Factory(supabaseClientProvider);
  }

  public static DriverMapViewModel newInstance(SupabaseClient supabaseClient) {
    return new DriverMapViewModel(supabaseClient);
  }
}
