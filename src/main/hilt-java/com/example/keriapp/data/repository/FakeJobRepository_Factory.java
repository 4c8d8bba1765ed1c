/*
 * Supplies FakeJobRepository objects to Dagger through a stateless Factory. Both get and
 * newInstance build a fresh repository, while create hands back one shared factory.
 */
package com.example.keriapp.data.repository;

import dagger.internal.Factory;

public final class FakeJobRepository_Factory implements Factory<FakeJobRepository> {
  @Override
  public FakeJobRepository get() {
    return newInstance();
  }

  public static FakeJobRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FakeJobRepository newInstance() {
    return new FakeJobRepository();
  }

  private static final class InstanceHolder {
    private static final FakeJobRepository_Factory INSTANCE = new FakeJobRepository_Factory();
  }
}
