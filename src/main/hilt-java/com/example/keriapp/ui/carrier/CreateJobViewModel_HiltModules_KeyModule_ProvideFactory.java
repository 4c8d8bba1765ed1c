/*
 * Adapts KeyModule.provide to a Factory of Boolean. The get method autoboxes the returned true,
 * and create returns one shared instance.
 */
package com.example.keriapp.ui.carrier;

import dagger.internal.Factory;

public final class CreateJobViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CreateJobViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * This static form lets callers get the flag without going through a factory object.
   */
  public static boolean provide() {
    return CreateJobViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final CreateJobViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CreateJobViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
