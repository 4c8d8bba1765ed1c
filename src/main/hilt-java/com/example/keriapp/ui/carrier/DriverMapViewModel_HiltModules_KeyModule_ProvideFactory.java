/*
 * Turns KeyModule.provide into a Factory of Boolean. The get method returns the boxed true, and
 * create hands out a single lazily built instance.
 */
package com.example.keriapp.ui.carrier;

import dagger.internal.Factory;

public final class DriverMapViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DriverMapViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    // The value comes from KeyModule, so changing it there changes what this factory returns.
    return DriverMapViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DriverMapViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DriverMapViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
