/*
 * Puts DriverDashboardViewModel into two class-keyed Dagger maps. BindsModule binds the instance
 * under the ViewModel type, and KeyModule contributes a constant true under the same key. The same
 * class key therefore appears in a map of Boolean values as well.
 */
package com.example.keriapp.ui.driver;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DriverDashboardViewModel_HiltModules {
  private DriverDashboardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DriverDashboardViewModel.class)
    public abstract ViewModel binds(DriverDashboardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DriverDashboardViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
