/*
 * Loads available driver profiles from the Supabase "profiles" table when created and exposes
 * them, with a loading flag, as read-only state flows for the UI; calling loadDrivers again
 * refetches and replaces the list.
 */
package com.example.keriapp.ui.carrier

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.keriapp.domain.model.Profile
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class DriverMapViewModel @Inject constructor(
    private val supabaseClient: SupabaseClient
) : ViewModel() {

    /**
     * Starts empty, so observers see no drivers until the first query succeeds.
     */
    private val _availableDrivers = MutableStateFlow<List<Profile>>(emptyList())
    val availableDrivers = _availableDrivers.asStateFlow()
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    init {
        // The fetch starts at construction, so the screen need not trigger it.
        loadDrivers()
    }

    fun loadDrivers() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Fetch drivers who are available
                val response = supabaseClient.postgrest["profiles"].select {
                    // Both conditions must hold, so a DRIVER row with is_available false is
                    // excluded.
                    filter {
                        eq("role", "DRIVER")
                        eq("is_available", true)
                    }
                }
                val drivers = response.decodeList<Profile>()
                _availableDrivers.value = drivers
            } catch (e: Exception) {
                // On failure the previous list stays unchanged and only the stack trace is
                // printed.
                e.printStackTrace()
            } finally {
                // Runs after success and failure alike, so the loading flag is cleared either way.
                _isLoading.value = false
            }
        }
    }
}
