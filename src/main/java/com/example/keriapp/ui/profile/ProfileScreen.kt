/*
 * A Compose screen where the signed-in user edits name, licence classes and certificate flags,
 * sees earnings if a driver, manages Stripe payouts, and logs out or deletes the account. The
 * editable values are local state seeded from the loaded profile, and they are re-seeded whenever
 * ProfileViewModel emits a different profile object. Nothing is written until "Spara" passes them
 * to updateProfile. Errors and the onboarding URL are one-shot flows collected once. saveSuccess
 * is a state flag that the screen shows and then hands back to the view model to reset.
 */
package com.example.keriapp.ui.profile

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.keriapp.ui.theme.AccentOliveGreen
import com.example.keriapp.ui.theme.StatusRed
import kotlinx.coroutines.launch

/**
 * onLoggedOut is passed to the view model's logout and deleteAccount, and those calls decide when
 * it runs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    viewModel: ProfileViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onLoggedOut: () -> Unit
) {
    val profile by viewModel.profile.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val saveSuccess by viewModel.saveSuccess.collectAsState()
    val totalEarnings by viewModel.totalEarnings.collectAsState()
    val completedJobs by viewModel.completedJobs.collectAsState()
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }

    LaunchedEffect(Unit) {
        // Runs as a child coroutine because collect never returns, which leaves the onboarding
        // collector free to run. Each URL opens in whatever app handles ACTION_VIEW.
        launch { viewModel.errorMessage.collect { snackbarHostState.showSnackbar(it) } }
        viewModel.onboardingUrl.collect { url -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }
    // Runs again each time saveSuccess changes. showSnackbar suspends until the snackbar is
    // dismissed, so resetSaveSuccess is called only after the message is gone.
    LaunchedEffect(saveSuccess) {
        if (saveSuccess) {
            snackbarHostState.showSnackbar("Profilen sparad")
            viewModel.resetSaveSuccess()
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        topBar = {
            TopAppBar(title = { Text("Profil") }, navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
            })
        }
    ) { padding ->
        val current = profile
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The spinner can show above the form while a loaded profile is displayed; a null
            // profile shows nothing below it.
            if (isLoading) CircularProgressIndicator()
            if (current == null) return@Column

            // Keyed on current, so unsaved edits are dropped whenever a new profile instance
            // arrives.
            var name by remember(current) { mutableStateOf(current.name) }
            // The stored value is split on commas with blank parts dropped: "C,,CE" gives {C, CE},
            // and null gives the empty set.
            var licenses by remember(current) { mutableStateOf(current.licenseTypes?.split(",")?.filter { it.isNotBlank() }?.toSet() ?: emptySet()) }
            var hasYkb by remember(current) { mutableStateOf(current.hasYkb) }
            var hasAdr by remember(current) { mutableStateOf(current.hasAdr) }
            var hasTruckCard by remember(current) { mutableStateOf(current.hasTruckCard) }

            OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Namn") }, modifier = Modifier.fillMaxWidth())
            Text("Körkortsbehörighet", fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only these three classes get a chip; a stored class outside them stays in the
                // set but cannot be toggled.
                listOf("C", "CE", "D").forEach { lic ->
                    FilterChip(
                        selected = lic in licenses,
                        onClick = { licenses = if (lic in licenses) licenses - lic else licenses + lic },
                        label = { Text(lic) }
                    )
                }
            }
            CheckRow("YKB", hasYkb) { hasYkb = it }
            CheckRow("ADR", hasAdr) { hasAdr = it }
            CheckRow("Färdskrivarkort", hasTruckCard) { hasTruckCard = it }
            // Classes are sent in the fixed order C, CE, D, whatever order they were tapped in,
            // and anything outside these three is dropped. For example, {D, C} is sent as [C, D].
            // The button is disabled while loading or when the name is blank.
            Button(
                onClick = { viewModel.updateProfile(name, listOf("C", "CE", "D").filter { it in licenses }, hasYkb, hasAdr, hasTruckCard) },
                enabled = !isLoading && name.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = AccentOliveGreen)
            ) { Text("Spara") }

            // The role must equal the exact string "DRIVER" for the earnings to show.
            if (current.role == "DRIVER") {
                Text("Intjänat: ${totalEarnings.toInt()} kr", fontWeight = FontWeight.Bold)
                Text("Slutförda uppdrag: ${completedJobs.size}")
            }

            Text("Utbetalningar (Stripe)", fontWeight = FontWeight.Bold)
            // Reflects only the loaded profile; the text changes only when a new profile arrives.
            Text(if (current.stripeOnboardingComplete) "Bankkonto verifierat" else "Bankkonto ej verifierat")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { viewModel.startStripeOnboarding() }) { Text("Hantera Stripe") }
                OutlinedButton(onClick = { viewModel.refreshStripeStatus() }) { Text("Uppdatera status") }
            }

            OutlinedButton(onClick = { viewModel.logout(onLoggedOut) }) { Text("Logga ut") }
            TextButton(onClick = { viewModel.deleteAccount(onLoggedOut) }) { Text("Radera konto", color = StatusRed) }
        }
    }
}

/**
 * The whole row is the toggle target with a checkbox role. The Checkbox gets a null
 * onCheckedChange, so taps and accessibility go through the row as one control.
 */
@Composable
private fun CheckRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.toggleable(value = checked, onValueChange = onCheckedChange, role = Role.Checkbox),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(checked = checked, onCheckedChange = null)
        Text(label)
    }
}
