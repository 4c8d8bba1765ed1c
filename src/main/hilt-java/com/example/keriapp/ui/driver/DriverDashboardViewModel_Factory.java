/*
 * Creates DriverDashboardViewModel objects for Dagger from three providers: a JobRepository, a
 * SupabaseClient and an Android Context. get pulls one value from each provider and passes them to
 * newInstance, which invokes the constructor directly. create is the static way to build the
 * factory from the providers.
 */
package com.example.keriapp.ui.driver;

import android.content.Context;

import com.example.keriapp.domain.repository.JobRepository;

import dagger.internal.Factory;

import io.github.jan.supabase.SupabaseClient;

import javax.inject.Provider;

public final class DriverDashboardViewModel_Factory implements Factory<DriverDashboardViewModel> {
  private final Provider<JobRepository> repositoryProvider;

  private final Provider<SupabaseClient> supabaseClientProvider;

  private final Provider<Context> contextProvider;

  public DriverDashboardViewModel_Factory(Provider<JobRepository> repositoryProvider,
      Provider<SupabaseClient> supabaseClientProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.supabaseClientProvider = supabaseClientProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DriverDashboardViewModel get() {
    // Providers are read in the same order as the constructor parameters. A change to the
    // constructor means changing this call and newInstance together.
    return newInstance(repositoryProvider.get(), supabaseClientProvider.get(), contextProvider.get());
  }

  public static DriverDashboardViewModel_Factory create(
      Provider<JobRepository> repositoryProvider, Provider<SupabaseClient> supabaseClientProvider,
      Provider<Context> contextProvider) {
    return new DriverDashboardViewModel_Factory(repositoryProvider, supabaseClientProvider, contextProvider);
  }

  public static DriverDashboardViewModel newInstance(JobRepository repository,
      SupabaseClient supabaseClient, Context context) {
    return new DriverDashboardViewModel(repository, supabaseClient, context);
  }
}
