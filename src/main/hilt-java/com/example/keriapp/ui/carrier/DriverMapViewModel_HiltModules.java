/*
 * Contributes DriverMapViewModel to two Dagger maps keyed by its class. BindsModule records the
 * view model as a ViewModel, and KeyModule records true for the same key.
 */
package com.example.keriapp.ui.carrier;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * The private constructors here and in both modules stop these holders from being instantiated;
 * Dagger uses only their static and abstract methods.
 */
public final class DriverMapViewModel_HiltModules {
  private DriverMapViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DriverMapViewModel.class)
    public abstract ViewModel binds(DriverMapViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DriverMapViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
