/*
 * Declares one method for injecting dependencies into an existing LocationService instance.
 */
package com.example.keriapp.ui.driver;

public interface LocationService_GeneratedInjector {
  void injectLocationService(LocationService locationService);
}
