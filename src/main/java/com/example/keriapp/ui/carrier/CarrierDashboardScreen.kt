package com.example.keriapp.ui.carrier

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.keriapp.domain.model.Job
import com.example.keriapp.ui.theme.AccentOliveGreen

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CarrierDashboardScreen(
    viewModel: CarrierDashboardViewModel = hiltViewModel(),
    onCreateJob: () -> Unit,
    onOpenJob: (jobId: String) -> Unit,
    onShowDrivers: () -> Unit,
    onOpenProfile: () -> Unit
) {
    val myJobs by viewModel.myJobs.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Mina uppdrag") }, actions = {
                IconButton(onClick = onOpenProfile) { Icon(Icons.Default.Person, contentDescription = "Profil") }
            })
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onCreateJob, colors = ButtonDefaults.buttonColors(containerColor = AccentOliveGreen)) {
                    Text("Lägg ut uppdrag")
                }
                OutlinedButton(onClick = onShowDrivers) { Text("Lediga chaufförer") }
            }
            if (myJobs.isEmpty()) Text("Du har inga uppdrag ännu.")
            JobList(myJobs, onOpenJob)
        }
    }
}

/**
 * The job cards both dashboards list: title, from → to, amount and status.
 */
@Composable
fun JobList(jobs: List<Job>, onOpenJob: (jobId: String) -> Unit) {
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(jobs, key = { it.id }) { job ->
            Card(modifier = Modifier.fillMaxWidth().clickable { onOpenJob(job.id) }) {
                Column(Modifier.padding(12.dp)) {
                    Text(job.title, fontWeight = FontWeight.Bold)
                    Text("${job.pickupAddress} → ${job.dropoffAddress}")
                    Text("${job.offeredAmount.toInt()} kr · ${job.status.name}", style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
