/*
 * Produces JobDetailViewModel objects for Dagger from four providers: JobRepository,
 * SupabaseClient, StripeService and SavedStateHandle. Each get call draws one value from every
 * provider and hands them, in constructor order, to newInstance, which calls the constructor.
 * create builds a factory around the same four providers. The factory holds no other state, so it
 * can be asked for any number of view models.
 */
package com.example.keriapp.ui.job;

import androidx.lifecycle.SavedStateHandle;

import com.example.keriapp.data.remote.StripeService;
import com.example.keriapp.domain.repository.JobRepository;

import dagger.internal.Factory;

import io.github.jan.supabase.SupabaseClient;

import javax.inject.Provider;

public final class JobDetailViewModel_Factory implements Factory<JobDetailViewModel> {
  private final Provider<JobRepository> repositoryProvider;

  private final Provider<SupabaseClient> supabaseClientProvider;

  private final Provider<StripeService> stripeServiceProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public JobDetailViewModel_Factory(Provider<JobRepository> repositoryProvider,
      Provider<SupabaseClient> supabaseClientProvider,
      Provider<StripeService> stripeServiceProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.supabaseClientProvider = supabaseClientProvider;
    this.stripeServiceProvider = stripeServiceProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public JobDetailViewModel get() {
    // No provider is consulted until get runs. Dependencies are therefore resolved each time a
    // view model is created, not when the factory is built.
    return newInstance(repositoryProvider.get(), supabaseClientProvider.get(), stripeServiceProvider.get(), savedStateHandleProvider.get());
  }

  public static JobDetailViewModel_Factory create(Provider<JobRepository> repositoryProvider,
      Provider<SupabaseClient> supabaseClientProvider,
      Provider<StripeService> stripeServiceProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new JobDetailViewModel_Factory(repositoryProvider, supabaseClientProvider, stripeServiceProvider, savedStateHandleProvider);
  }

  public static JobDetailViewModel newInstance(JobRepository repository,
      SupabaseClient supabaseClient, StripeService stripeService,
      SavedStateHandle savedStateHandle) {
    return new JobDetailViewModel(repository, supabaseClient, stripeService, savedStateHandle);
  }
}
