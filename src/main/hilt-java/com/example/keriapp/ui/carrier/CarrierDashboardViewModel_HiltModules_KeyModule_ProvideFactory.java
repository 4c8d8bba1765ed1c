/*
 * Wraps KeyModule.provide as a Factory of Boolean. The get method boxes the constant true, and
 * create returns one lazily built shared factory.
 */
package com.example.keriapp.ui.carrier;

import dagger.internal.Factory;

public final class CarrierDashboardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CarrierDashboardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CarrierDashboardViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers creating the singleton until create first runs, and JVM class
   * initialization makes that creation thread safe.
   */
  private static final class InstanceHolder {
    private static final CarrierDashboardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CarrierDashboardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
