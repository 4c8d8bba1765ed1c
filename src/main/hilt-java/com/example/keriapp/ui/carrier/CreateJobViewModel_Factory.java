/*
 * Assembles CreateJobViewModel objects for Dagger from four providers: a JobRepository, a
 * SupabaseClient, a StripeService and an Android Context. The constructor stores them. On each
 * call, get resolves all four in declaration order and passes them to newInstance. The static
 * create is an alias for the constructor.
 */
package com.example.keriapp.ui.carrier;

import android.content.Context;

import com.example.keriapp.data.remote.StripeService;
import com.example.keriapp.domain.repository.JobRepository;

import dagger.internal.Factory;

import io.github.jan.supabase.SupabaseClient;

import javax.inject.Provider;

public final class CreateJobViewModel_Factory implements Factory<CreateJobViewModel> {
  private final Provider<JobRepository> repositoryProvider;

  private final Provider<SupabaseClient> supabaseClientProvider;

  private final Provider<StripeService> stripeServiceProvider;

  /**
   * The Context is whatever the binding supplies; the factory does not narrow it to an application
   * or activity context.
   */
  private final Provider<Context> contextProvider;

  public CreateJobViewModel_Factory(Provider<JobRepository> repositoryProvider,
      Provider<SupabaseClient> supabaseClientProvider,
      Provider<StripeService> stripeServiceProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.supabaseClientProvider = supabaseClientProvider;
    this.stripeServiceProvider = stripeServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public CreateJobViewModel get() {
    // Every get resolves fresh values and builds a new view model, even when the providers return
    // shared objects.
    return newInstance(repositoryProvider.get(), supabaseClientProvider.get(), stripeServiceProvider.get(), contextProvider.get());
  }

  public static CreateJobViewModel_Factory create(Provider<JobRepository> repositoryProvider,
      Provider<SupabaseClient> supabaseClientProvider,
      Provider<StripeService> stripeServiceProvider, Provider<Context> contextProvider) {
    return new CreateJobViewModel_Factory(repositoryProvider, supabaseClientProvider, stripeServiceProvider, contextProvider);
  }

  public static CreateJobViewModel newInstance(JobRepository repository,
      SupabaseClient supabaseClient, StripeService stripeService, Context context) {
    return new CreateJobViewModel(repository, supabaseClient, stripeService, context);
  }
}
