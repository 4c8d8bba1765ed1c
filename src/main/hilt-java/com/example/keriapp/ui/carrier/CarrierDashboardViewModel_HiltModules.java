/*
 * Adds CarrierDashboardViewModel to two Dagger maps keyed by its class. BindsModule binds the
 * concrete view model as a ViewModel entry, and KeyModule puts true under the same key.
 */
package com.example.keriapp.ui.carrier;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CarrierDashboardViewModel_HiltModules {
  private CarrierDashboardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The class key must match the one in KeyModule so that both maps describe the same view
     * model.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CarrierDashboardViewModel.class)
    public abstract ViewModel binds(CarrierDashboardViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CarrierDashboardViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
