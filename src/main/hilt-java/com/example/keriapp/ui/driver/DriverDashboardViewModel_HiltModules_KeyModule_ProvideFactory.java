/*
 * Supplies the KeyModule's constant true as a Dagger Factory of Boolean. create returns one shared
 * instance held by InstanceHolder, which the JVM initializes on first access. get boxes the result
 * of the static provide, which forwards to KeyModule.provide.
 */
package com.example.keriapp.ui.driver;

import dagger.internal.Factory;

public final class DriverDashboardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DriverDashboardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DriverDashboardViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DriverDashboardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DriverDashboardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
