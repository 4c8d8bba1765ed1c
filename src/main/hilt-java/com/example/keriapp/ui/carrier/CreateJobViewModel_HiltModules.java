/*
 * Puts CreateJobViewModel into two Dagger maps keyed by its class. BindsModule maps the key to the
 * view model as a ViewModel, and KeyModule maps it to true.
 */
package com.example.keriapp.ui.carrier;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CreateJobViewModel_HiltModules {
  private CreateJobViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The method needs no body because it only aliases the injected view model to its ViewModel
     * supertype.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CreateJobViewModel.class)
    public abstract ViewModel binds(CreateJobViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CreateJobViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
