/*
 * Fills the supabaseClient field of a LocationService that already exists, rather than passing the
 * client to a constructor. injectMembers asks the provider for a client and passes it to the
 * static injectSupabaseClient, which writes the field. create only wraps the provider.
 */
package com.example.keriapp.ui.driver;

import dagger.MembersInjector;

import io.github.jan.supabase.SupabaseClient;

import javax.inject.Provider;

public final class LocationService_MembersInjector implements MembersInjector<LocationService> {
  private final Provider<SupabaseClient> supabaseClientProvider;

  public LocationService_MembersInjector(Provider<SupabaseClient> supabaseClientProvider) {
    this.supabaseClientProvider = supabaseClientProvider;
  }

  public static MembersInjector<LocationService> create(
      Provider<SupabaseClient> supabaseClientProvider) {
    return new LocationService_MembersInjector(supabaseClientProvider);
  }

  @Override
  public void injectMembers(LocationService instance) {
    injectSupabaseClient(instance, supabaseClientProvider.get());
  }

  public static void injectSupabaseClient(LocationService instance,
      SupabaseClient supabaseClient) {
    // This is a direct field write, so the field cannot be private in LocationService.
    instance.supabaseClient = supabaseClient;
  }
}
