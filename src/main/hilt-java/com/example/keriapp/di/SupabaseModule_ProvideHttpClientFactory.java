/*
 * Exposes SupabaseModule's HttpClient binding as a Dagger Factory. Each get delegates to the
 * module singleton and rejects a null result.
 */
package com.example.keriapp.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.ktor.client.HttpClient;

public final class SupabaseModule_ProvideHttpClientFactory implements Factory<HttpClient> {
  @Override
  public HttpClient get() {
    return provideHttpClient();
  }

  public static SupabaseModule_ProvideHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HttpClient provideHttpClient() {
    // checkNotNullFromProvides throws if the module method returns null, so consumers never
    // receive a null HttpClient.
    return Preconditions.checkNotNullFromProvides(SupabaseModule.INSTANCE.provideHttpClient());
  }

  private static final class InstanceHolder {
    private static final SupabaseModule_ProvideHttpClientFactory INSTANCE = new SupabaseModule_ProvideHttpClientFactory();
  }
}
