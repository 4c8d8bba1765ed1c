/*
 * Enters JobDetailViewModel into two Dagger map multibindings under the same class key.
 * BindsModule exposes the instance as a ViewModel, and KeyModule adds a constant true for that
 * key.
 */
package com.example.keriapp.ui.job;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class JobDetailViewModel_HiltModules {
  private JobDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(JobDetailViewModel.class)
    public abstract ViewModel binds(JobDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(JobDetailViewModel.class)
    public static boolean provide() {
      // The value never changes; only the class key distinguishes this entry.
      return true;
    }
  }
}
