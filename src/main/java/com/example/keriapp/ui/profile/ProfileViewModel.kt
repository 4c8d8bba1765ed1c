/*
 * Backs the profile screen. On creation it loads the signed-in user's row from the Supabase
 * profiles table, and for a DRIVER it also loads that driver's completed or paid jobs and their
 * summed amount. Results go out through read-only StateFlows, while one-off messages and the
 * Stripe onboarding URL go out through SharedFlows without replay. Saving the profile, linking a
 * Stripe account or confirming onboarding writes to profiles and then calls loadProfile again, so
 * the exposed profile follows the database. Most actions run in viewModelScope and set isLoading
 * around their work.
 */
package com.example.keriapp.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.keriapp.data.remote.StripeService
import com.example.keriapp.domain.model.Job
import com.example.keriapp.domain.model.Profile
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val supabaseClient: SupabaseClient,
    private val stripeService: StripeService
) : ViewModel() {

    /**
     * Null until loadProfile finds a matching row; startStripeOnboarding and refreshStripeStatus
     * do nothing while it is null.
     */
    private val _profile = MutableStateFlow<Profile?>(null)
    val profile = _profile.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    /**
     * Set by updateProfile and cleared only by resetSaveSuccess, so the UI must reset it after
     * reacting; otherwise a later save leaves the value unchanged and is not re-emitted.
     */
    private val _saveSuccess = MutableStateFlow(false)
    val saveSuccess = _saveSuccess.asStateFlow()

    /**
     * With no replay or buffer, a URL emitted while nothing collects is dropped, so the screen
     * must already be collecting when startStripeOnboarding runs.
     */
    private val _onboardingUrl = MutableSharedFlow<String>()
    val onboardingUrl = _onboardingUrl.asSharedFlow()

    private val _completedJobs = MutableStateFlow<List<Job>>(emptyList())
    val completedJobs = _completedJobs.asStateFlow()

    private val _totalEarnings = MutableStateFlow(0.0)
    val totalEarnings = _totalEarnings.asStateFlow()

    /**
     * Also carries non-error notices, such as the verified-account text from refreshStripeStatus.
     */
    private val _errorMessage = MutableSharedFlow<String>()
    val errorMessage = _errorMessage.asSharedFlow()

    init {
        loadProfile()
    }

    /**
     * With no signed-in user the profile keeps its previous value and no message is emitted.
     */
    private fun loadProfile() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val user = supabaseClient.auth.currentUserOrNull()
                val userId = user?.id
                if (userId != null) {
                    val result = supabaseClient.postgrest["profiles"]
                        .select {
                            filter {
                                eq("id", userId)
                            }
                        }.decodeList<Profile>().firstOrNull()
                    // firstOrNull yields null when no profile row has this id, which clears the
                    // exposed profile.
                    _profile.value = result
                    
                    // Earnings are loaded only for the DRIVER role; for other roles completedJobs
                    // and totalEarnings keep their previous values.
                    if (result?.role == "DRIVER") {
                        // Runs in its own coroutine, so isLoading is cleared by the finally below
                        // before the earnings arrive.
                        loadEarnings(userId)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _errorMessage.emit("Kunde inte hämta profilen: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    private fun loadEarnings(userId: String) {
        viewModelScope.launch {
            try {
                val jobs = supabaseClient.postgrest["jobs"]
                    .select {
                        filter {
                            eq("assigned_driver_id", userId)
                            // Top-level filter conditions are combined with AND, so the query
                            // matches jobs where assigned_driver_id equals userId and status is
                            // COMPLETED or PAID.
                            or {
                                eq("status", "COMPLETED")
                                eq("status", "PAID")
                            }
                        }
                    }.decodeList<Job>()
                _completedJobs.value = jobs
                // Jobs offering 1200.0 and 800.0 give 2000.0; an empty result gives 0.0.
                _totalEarnings.value = jobs.sumOf { it.offeredAmount }
            } catch (e: Exception) {
                // Failures are only printed, so earnings keep their previous values and no message
                // reaches the UI.
                e.printStackTrace()
            }
        }
    }

    fun updateProfile(name: String, licenseTypes: List<String>, hasYkb: Boolean, hasAdr: Boolean, hasTruckCard: Boolean) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val user = supabaseClient.auth.currentUserOrNull()
                val userId = user?.id
                if (userId != null) {
                    // Stored as one comma-separated column, e.g. ["B", "C"] becomes "B,C".
                    val licenses = licenseTypes.joinToString(",")
                    supabaseClient.postgrest["profiles"]
                        .update(
                            {
                                set("name", name)
                                set("license_types", licenses)
                                set("has_ykb", hasYkb)
                                set("has_adr", hasAdr)
                                set("has_truck_card", hasTruckCard)
                            }
                        ) {
                            filter {
                                eq("id", userId)
                            }
                        }
                    _saveSuccess.value = true
                    // loadProfile launches a separate coroutine that is not awaited, so both this
                    // finally and loadProfile's finally clear isLoading.
                    loadProfile()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _errorMessage.emit("Kunde inte spara profilen: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun resetSaveSuccess() {
        _saveSuccess.value = false
    }

    fun startStripeOnboarding() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val currentProfile = _profile.value
                if (currentProfile != null) {
                    val user = supabaseClient.auth.currentUserOrNull()
                    val email = user?.email ?: ""
                    // Returns a pair of onboarding URL and Stripe account id, or null when
                    // onboarding could not be started.
                    val result = stripeService.startOnboarding(email, currentProfile.stripeAccountId)
                    if (result != null) {
                        val (url, accountId) = result
                        // The profile is written only when the account id changes, for example on
                        // first onboarding when stripeAccountId was null and the service returned
                        // a new id.
                        if (currentProfile.stripeAccountId != accountId) {
                            supabaseClient.postgrest["profiles"]
                                .update({ set("stripe_account_id", accountId) }) { filter { eq("id", currentProfile.id) } }
                            loadProfile()
                        }
                        // Emitted whether or not the id changed, so a driver who already has an
                        // account is sent back to onboarding for it.
                        _onboardingUrl.emit(url)
                    } else {
                        _errorMessage.emit("Kunde inte starta Stripe-onboarding. Kontrollera Edge Function: 'stripe-onboarding'")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _errorMessage.emit("Ett fel uppstod: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun refreshStripeStatus() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val currentProfile = _profile.value
                val accountId = currentProfile?.stripeAccountId
                // Without a stored account id nothing is checked and no message is emitted.
                if (currentProfile != null && accountId != null) {
                    val isComplete = stripeService.checkOnboardingStatus(accountId)
                    if (isComplete) {
                        // The update filters on the current auth user's id rather than on
                        // currentProfile.id.
                        val userId = supabaseClient.auth.currentUserOrNull()?.id
                        if (userId != null) {
                            supabaseClient.postgrest["profiles"]
                                .update({ set("stripe_onboarding_complete", true) }) { filter { eq("id", userId) } }
                            _errorMessage.emit("Bankkonto verifierat!")
                            loadProfile()
                        }
                    } else {
                        _errorMessage.emit("Stripe väntar fortfarande på information. Klicka på 'Hantera Stripe' för att se vad som saknas.")
                    }
                }
            } catch (e: Exception) {
                _errorMessage.emit("Kunde inte hämta status: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun logout(onLoggedOut: () -> Unit) {
        viewModelScope.launch {
            try {
                supabaseClient.auth.signOut()
                // The callback runs only when signOut completes without throwing.
                onLoggedOut()
            } catch (e: Exception) {
                e.printStackTrace()
                _errorMessage.emit("Kunde inte logga ut: ${e.message}")
            }
        }
    }

    fun deleteAccount(onDeleted: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val user = supabaseClient.auth.currentUserOrNull()
                // With no signed-in user, neither sign-out nor the callback happens, and no
                // message is emitted.
                user?.let {
                    supabaseClient.auth.signOut()
                    onDeleted()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _errorMessage.emit("Kunde inte radera kontot: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }
}
