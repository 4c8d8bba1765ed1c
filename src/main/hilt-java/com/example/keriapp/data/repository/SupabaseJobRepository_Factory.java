/*
 * Builds SupabaseJobRepository objects for Dagger. Each get call pulls a SupabaseClient from the
 * stored provider and passes it to the repository constructor. The static create and newInstance
 * let callers skip building a factory themselves.
 */
package com.example.keriapp.data.repository;

import dagger.internal.Factory;

import io.github.jan.supabase.SupabaseClient;

import javax.inject.Provider;

public final class SupabaseJobRepository_Factory implements Factory<SupabaseJobRepository> {
  private final Provider<SupabaseClient> supabaseClientProvider;

  public SupabaseJobRepository_Factory(Provider<SupabaseClient> supabaseClientProvider) {
    this.supabaseClientProvider = supabaseClientProvider;
  }

  @Override
  public SupabaseJobRepository get() {
    // The client is fetched on every call, so whether repositories share one client depends on the
    // provider's scope.
    return newInstance(supabaseClientProvider.get());
  }

  public static SupabaseJobRepository_Factory create(
      Provider<SupabaseClient> supabaseClientProvider) {
    return new SupabaseJobRepository_Factory(supabaseClientProvider);
  }

  public static SupabaseJobRepository newInstance(SupabaseClient supabaseClient) {
    return new SupabaseJobRepository(supabaseClient);
  }
}
