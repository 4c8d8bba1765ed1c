/*
 * Builds CarrierDashboardViewModel objects for Dagger from two providers, a JobRepository and a
 * SupabaseClient. On every call, get resolves both in that order and passes them to newInstance,
 * which calls the constructor.
 */
package com.example.keriapp.ui.carrier;

import com.example.keriapp.domain.repository.JobRepository;

import dagger.internal.Factory;

import io.github.jan.supabase.SupabaseClient;

import javax.inject.Provider;

public final class CarrierDashboardViewModel_Factory implements Factory<CarrierDashboardViewModel> {
  /**
   * Which JobRepository implementation arrives depends on how this provider is bound.
   */
  private final Provider<JobRepository> repositoryProvider;

  private final Provider<SupabaseClient> supabaseClientProvider;

  public CarrierDashboardViewModel_Factory(Provider<JobRepository> repositoryProvider,
      Provider<SupabaseClient> supabaseClientProvider) {
    this.repositoryProvider = repositoryProvider;
    this.supabaseClientProvider = supabaseClientProvider;
  }

  @Override
  public CarrierDashboardViewModel get() {
    // Argument order must match the constructor: repository first, then client.
    return newInstance(repositoryProvider.get(), supabaseClientProvider.get());
  }

  public static CarrierDashboardViewModel_Factory create(
      Provider<JobRepository> repositoryProvider,
      Provider<SupabaseClient> supabaseClientProvider) {
    return new CarrierDashboardViewModel_Factory(repositoryProvider, supabaseClientProvider);
  }

  public static CarrierDashboardViewModel newInstance(JobRepository repository,
      SupabaseClient supabaseClient) {
    return new CarrierDashboardViewModel(repository, supabaseClient);
  }
}
