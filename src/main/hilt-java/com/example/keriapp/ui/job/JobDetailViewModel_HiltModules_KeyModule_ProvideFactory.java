/*
 * Wraps JobDetailViewModel_HiltModules.KeyModule.provide as a Dagger Factory of Boolean. The
 * factory has no fields, so create returns one shared instance from InstanceHolder, created on
 * first use by the JVM's class initialization. get simply boxes the forwarded true.
 */
package com.example.keriapp.ui.job;

import dagger.internal.Factory;

public final class JobDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static JobDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return JobDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final JobDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new JobDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
