package com.example.keriapp.ui.carrier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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

/**
 * The available drivers and their positions: the plain form of a map, as no map renderer runs here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DriverMapScreen(
    viewModel: DriverMapViewModel = hiltViewModel(),
    onBack: () -> Unit
) {
    val drivers by viewModel.availableDrivers.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Lediga chaufförer") }, navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
            }, actions = {
                IconButton(onClick = { viewModel.loadDrivers() }) { Icon(Icons.Default.Refresh, contentDescription = "Uppdatera") }
            })
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (isLoading) CircularProgressIndicator()
            else if (drivers.isEmpty()) Text("Inga chaufförer är tillgängliga just nu.")
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(drivers, key = { it.id }) { driver ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            Text(driver.name, fontWeight = FontWeight.Bold)
                            Text(
                                if (driver.latitude != null && driver.longitude != null) "Position: ${driver.latitude}, ${driver.longitude}"
                                else "Position okänd"
                            )
                        }
                    }
                }
            }
        }
    }
}
