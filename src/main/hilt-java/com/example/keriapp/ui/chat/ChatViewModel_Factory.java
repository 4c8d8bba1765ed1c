/*
 * Builds ChatViewModel instances for Dagger. Each call to get asks the two stored providers for a
 * SupabaseClient and a SavedStateHandle and passes them to newInstance, which calls the
 * constructor. create wraps a pair of providers in a new factory. The argument order must match
 * the ChatViewModel constructor.
 */
package com.example.keriapp.ui.chat;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import io.github.jan.supabase.SupabaseClient;

import javax.inject.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<SupabaseClient> supabaseClientProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ChatViewModel_Factory(Provider<SupabaseClient> supabaseClientProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.supabaseClientProvider = supabaseClientProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ChatViewModel get() {
    // Each call takes new values from both providers, so whether two view models share a client
    // depends on how those providers are scoped.
    return newInstance(supabaseClientProvider.get(), savedStateHandleProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<SupabaseClient> supabaseClientProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ChatViewModel_Factory(supabaseClientProvider, savedStateHandleProvider);
  }

  public static ChatViewModel newInstance(SupabaseClient supabaseClient,
      SavedStateHandle savedStateHandle) {
    return new ChatViewModel(supabaseClient, savedStateHandle);
  }
}
