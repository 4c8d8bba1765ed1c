/*
 * Holds a driver dashboard's state (availability flag, open jobs and the driver's own jobs) as
 * read-only StateFlows backed by private mutable ones. On creation it reads the signed-in user's
 * id once and, if there is one, starts three concurrent child coroutines: one reads availability
 * from the profiles row, and two mirror the repository's job flows. Toggling writes the flipped
 * flag to the row first, then updates local state and starts or stops the location service. The
 * profile reads and writes print and swallow exceptions, leaving local state unchanged.
 */
package com.example.keriapp.ui.driver

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.keriapp.domain.model.Job
import com.example.keriapp.domain.model.Profile
import com.example.keriapp.domain.repository.JobRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@HiltViewModel
class DriverDashboardViewModel @Inject constructor(
    private val repository: JobRepository,
    private val supabaseClient: SupabaseClient,
    @dagger.hilt.android.qualifiers.ApplicationContext private val context: android.content.Context
) : ViewModel() {

    /**
     * Starts false until the profile's is_available is read, then changes through a successful
     * toggle.
     */
    private val _isAvailable = MutableStateFlow(false)
    val isAvailable: StateFlow<Boolean> = _isAvailable.asStateFlow()

    /**
     * Empty until the first emission of getOpenJobs, then replaced wholesale by each emitted list.
     */
    private val _openJobs = MutableStateFlow<List<Job>>(emptyList())
    val openJobs: StateFlow<List<Job>> = _openJobs.asStateFlow()

    /**
     * Holds only jobs returned by getJobsForDriver for the user id read at creation.
     */
    private val _myJobs = MutableStateFlow<List<Job>>(emptyList())
    val myJobs: StateFlow<List<Job>> = _myJobs.asStateFlow()

    init {
        viewModelScope.launch {
            // With no signed-in user at construction, nothing loads and init never retries, so all
            // three flows keep their initial values.
            val userId = supabaseClient.auth.currentUserOrNull()?.id
            if (userId != null) {
                launch {
                    try {
                        val profile = supabaseClient.postgrest["profiles"]
                            .select { filter { eq("id", userId) } }
                            .decodeList<Profile>()
                            .firstOrNull()
                        // A missing profile row leaves the flag at its initial false.
                        if (profile != null) _isAvailable.value = profile.isAvailable
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                launch {
                    // Collection runs until viewModelScope is cancelled when the ViewModel is
                    // cleared.
                    repository.getOpenJobs().collectLatest { jobs ->
                        _openJobs.value = jobs
                    }
                }
                launch {
                    repository.getJobsForDriver(userId).collectLatest { jobs ->
                        _myJobs.value = jobs
                    }
                }
            }
        }
    }

    fun toggleAvailability() {
        viewModelScope.launch {
            val userId = supabaseClient.auth.currentUserOrNull()?.id
            if (userId != null) {
                // Derived from the local flag, not the database: for example, a local false writes
                // true.
                val newStatus = !_isAvailable.value
                try {
                    // Update availability
                    supabaseClient.postgrest["profiles"].update(
                        { set("is_available", newStatus) }
                    ) {
                        filter { eq("id", userId) }
                    }
                    // Reached only if the update returned without throwing, so a failed write
                    // leaves both the flag and the service as they were.
                    _isAvailable.value = newStatus
                    
                    // Start/Stop Location Service
                    val intent = Intent(context, LocationService::class.java)
                    if (newStatus) {
                        context.startForegroundService(intent)
                    } else {
                        context.stopService(intent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Writes the given coordinates to the signed-in user's row regardless of the availability
     * flag, and does nothing when no user is signed in.
     */
    fun updateLocation(lat: Double, lng: Double) {
        viewModelScope.launch {
            val userId = supabaseClient.auth.currentUserOrNull()?.id
            if (userId != null) {
                try {
                    supabaseClient.postgrest["profiles"].update(
                        { 
                            set("latitude", lat)
                            set("longitude", lng)
                        }
                    ) {
                        filter { eq("id", userId) }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
