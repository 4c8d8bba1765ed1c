package com.example.keriapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.keriapp.ui.auth.LoginScreen
import com.example.keriapp.ui.carrier.CarrierDashboardScreen
import com.example.keriapp.ui.carrier.CreateJobScreen
import com.example.keriapp.ui.carrier.DriverMapScreen
import com.example.keriapp.ui.chat.ChatScreen
import com.example.keriapp.ui.driver.DriverDashboardScreen
import com.example.keriapp.ui.job.JobDetailScreen
import com.example.keriapp.ui.navigation.SplashScreen
import com.example.keriapp.ui.navigation.SplashViewModel
import com.example.keriapp.ui.profile.ProfileScreen
import com.example.keriapp.ui.theme.AkeriMatchTheme
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AkeriMatchTheme {
                val navController = rememberNavController()
                NavHost(navController = navController, startDestination = "splash") {
                    composable("splash") {
                        val viewModel: SplashViewModel = hiltViewModel()
                        LaunchedEffect(Unit) {
                            viewModel.navigationEvent.collect { target ->
                                when (target) {
                                    SplashViewModel.NavigationTarget.Login -> navController.showOnly("login")
                                    is SplashViewModel.NavigationTarget.Dashboard -> navController.showOnly(dashboardOf(target.role))
                                }
                            }
                        }
                        SplashScreen()
                    }
                    composable("login") {
                        LoginScreen(onSignedIn = { role -> navController.showOnly(dashboardOf(role)) })
                    }
                    composable("carrier") {
                        CarrierDashboardScreen(
                            onCreateJob = { navController.navigate("createJob") },
                            onOpenJob = { jobId -> navController.navigate("job/$jobId") },
                            onShowDrivers = { navController.navigate("drivers") },
                            onOpenProfile = { navController.navigate("profile") }
                        )
                    }
                    composable("createJob") {
                        CreateJobScreen(onBack = { navController.popBackStack() }, onJobCreated = { navController.showOnly("carrier") })
                    }
                    composable("drivers") {
                        DriverMapScreen(onBack = { navController.popBackStack() })
                    }
                    composable("job/{jobId}") {
                        JobDetailScreen(onBack = { navController.popBackStack() }, onOpenChat = { jobId -> navController.navigate("chat/$jobId") })
                    }
                    composable("chat/{jobId}") {
                        ChatScreen(onBack = { navController.popBackStack() })
                    }
                    composable("profile") {
                        ProfileScreen(onBack = { navController.popBackStack() }, onLoggedOut = { navController.showOnly("login") })
                    }
                    composable("driver") {
                        DriverDashboardScreen(
                            onOpenJob = { jobId -> navController.navigate("job/$jobId") },
                            onOpenProfile = { navController.navigate("profile") }
                        )
                    }
                }
            }
        }
    }
}

private fun dashboardOf(role: String) = if (role == "DRIVER") "driver" else "carrier"

/**
 * Navigates to the route with nothing left behind it on the back stack.
 */
private fun NavHostController.showOnly(route: String) = navigate(route) {
    popUpTo(0) { inclusive = true }
}
