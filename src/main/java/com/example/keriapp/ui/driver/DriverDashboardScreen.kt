package com.example.keriapp.ui.driver

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.keriapp.ui.carrier.JobList

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DriverDashboardScreen(
    viewModel: DriverDashboardViewModel = hiltViewModel(),
    onOpenJob: (jobId: String) -> Unit,
    onOpenProfile: () -> Unit
) {
    val isAvailable by viewModel.isAvailable.collectAsState()
    val openJobs by viewModel.openJobs.collectAsState()
    val myJobs by viewModel.myJobs.collectAsState()
    val context = LocalContext.current

    // Going available starts the location service and sends the device's last known position.
    val goAvailable = {
        viewModel.toggleAvailability()
        lastKnownLocation(context)?.let { viewModel.updateLocation(it.latitude, it.longitude) }
    }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) goAvailable()
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Chaufför") }, actions = {
                IconButton(onClick = onOpenProfile) { Icon(Icons.Default.Person, contentDescription = "Profil") }
            })
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(if (isAvailable) "Tillgänglig" else "Inte tillgänglig", fontWeight = FontWeight.Bold)
                Switch(checked = isAvailable, onCheckedChange = { checked ->
                    when {
                        !checked -> viewModel.toggleAvailability()
                        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED -> goAvailable()
                        else -> permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                })
            }
            Text("Mina uppdrag", fontWeight = FontWeight.Bold)
            JobList(myJobs, onOpenJob)
            Text("Lediga uppdrag", fontWeight = FontWeight.Bold)
            JobList(openJobs, onOpenJob)
        }
    }
}

@SuppressLint("MissingPermission")
private fun lastKnownLocation(context: Context) =
    (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).getLastKnownLocation(LocationManager.GPS_PROVIDER)
