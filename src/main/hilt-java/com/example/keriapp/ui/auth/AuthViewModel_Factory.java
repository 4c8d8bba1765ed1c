/*
 * Creates AuthViewModel instances for Dagger. Whenever get is called, it resolves a SupabaseClient
 * from the held provider and hands it to the view model constructor.
 */
package com.example.keriapp.ui.auth;

import dagger.internal.Factory;

import io.github.jan.supabase.SupabaseClient;

import javax.inject.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<SupabaseClient> supabaseClientProvider;

  public AuthViewModel_Factory(Provider<SupabaseClient> supabaseClientProvider) {
    this.supabaseClientProvider = supabaseClientProvider;
  }

  @Override
  public AuthViewModel get() {
    return newInstance(supabaseClientProvider.get());
  }

  /**
   * Wraps the given provider in a new factory on each call. Unlike the parameterless factories,
   * this one keeps no shared instance.
   */
  public static AuthViewModel_Factory create(Provider<SupabaseClient> supabaseClientProvider) {
    return new AuthViewModel_Factory(supabaseClientProvider);
  }

  public static AuthViewModel newInstance(SupabaseClient supabaseClient) {
    return new AuthViewModel(supabaseClient);
  }
}
