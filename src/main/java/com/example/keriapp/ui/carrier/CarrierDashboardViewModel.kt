/*
 * Exposes the signed-in carrier's jobs as a state flow for the dashboard. On creation it reads the
 * current auth user once and, if one exists, streams that user's jobs from the repository into the
 * flow.
 */
package com.example.keriapp.ui.carrier

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.keriapp.domain.model.Job
import com.example.keriapp.domain.repository.JobRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@HiltViewModel
class CarrierDashboardViewModel @Inject constructor(
    private val repository: JobRepository,
    private val supabaseClient: SupabaseClient
) : ViewModel() {

    /**
     * Starts empty, so observers get a list before any jobs arrive.
     */
    private val _myJobs = MutableStateFlow<List<Job>>(emptyList())
    val myJobs: StateFlow<List<Job>> = _myJobs.asStateFlow()

    init {
        // Collection runs in viewModelScope and stops when the ViewModel is cleared.
        viewModelScope.launch {
            // Read only once, so a later sign-in does not start collection.
            val user = supabaseClient.auth.currentUserOrNull()
            // With no user, myJobs stays an empty list.
            if (user != null) {
                // Collect jobs for this carrier
                repository.getJobsForCarrier(user.id).collectLatest { jobList ->
                    _myJobs.value = jobList
                }
            }
        }
    }
}
