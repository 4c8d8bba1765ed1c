/*
 * Decides where the app goes after the splash by emitting one NavigationTarget that the UI
 * collects, starting as soon as the view model is created. For a signed-in user it looks up their
 * row in the profiles table and picks a dashboard by role. No user, no profile, or a failed query
 * all lead to Login.
 */
package com.example.keriapp.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.keriapp.domain.model.Profile
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val supabaseClient: SupabaseClient
) : ViewModel() {

    /**
     * Login carries nothing; Dashboard carries the role string read from the profile.
     */
    sealed class NavigationTarget {
        object Login : NavigationTarget()
        data class Dashboard(val role: String) : NavigationTarget()
    }

    /**
     * No replay is set, so a target reaches only collectors active when it is emitted.
     */
    private val _navigationEvent = MutableSharedFlow<NavigationTarget>()
    val navigationEvent: SharedFlow<NavigationTarget> = _navigationEvent.asSharedFlow()

    init {
        checkSession()
    }

    private fun checkSession() {
        viewModelScope.launch {
            // Waits 1500 ms before checking, keeping the splash on screen at least that long.
            delay(1500)

            val user = supabaseClient.auth.currentUserOrNull()

            if (user == null) {
                _navigationEvent.emit(NavigationTarget.Login)
            } else {
                // User exists, fetch their profile to know their role
                try {
                    val profile = supabaseClient.postgrest["profiles"]
                        .select {
                            // Matches the profile row whose id equals the auth user's id;
                            // firstOrNull turns an empty result into null.
                            filter { eq("id", user.id) }
                        }
                        .decodeList<Profile>().firstOrNull()

                    if (profile != null) {
                        _navigationEvent.emit(NavigationTarget.Dashboard(profile.role))
                    } else {
                        // Auth user exists but no DB profile? Force login.
                        _navigationEvent.emit(NavigationTarget.Login)
                    }
                } catch (e: Exception) {
                    // Error fetching profile, default to Login
                    _navigationEvent.emit(NavigationTarget.Login)
                }
            }
        }
    }
}
