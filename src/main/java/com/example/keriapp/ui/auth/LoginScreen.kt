package com.example.keriapp.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.keriapp.ui.theme.AccentOliveGreen
import com.example.keriapp.ui.theme.StatusRed

@Composable
fun LoginScreen(
    viewModel: AuthViewModel = hiltViewModel(),
    onSignedIn: (role: String) -> Unit
) {
    var isRegistering by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var role by remember { mutableStateOf("CARRIER") }

    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    val signedInRole by viewModel.signedInRole.collectAsState()

    LaunchedEffect(signedInRole) {
        signedInRole?.let(onSignedIn)
    }

    Scaffold { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(if (isRegistering) "Skapa konto" else "Logga in", fontWeight = FontWeight.Bold)

            if (isRegistering) {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Namn") }, modifier = Modifier.fillMaxWidth())
            }
            OutlinedTextField(value = email, onValueChange = { email = it }, label = { Text("E-post") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Lösenord") },
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth()
            )
            if (isRegistering) {
                Text("Jag är", fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = role == "CARRIER", onClick = { role = "CARRIER" }, label = { Text("Åkeri") })
                    FilterChip(selected = role == "DRIVER", onClick = { role = "DRIVER" }, label = { Text("Chaufför") })
                }
            }

            error?.let { Text(it, color = StatusRed) }

            val fieldsFilled = email.isNotBlank() && password.isNotBlank() && (!isRegistering || name.isNotBlank())
            Button(
                onClick = {
                    if (isRegistering) viewModel.register(name.trim(), email.trim(), password, role)
                    else viewModel.signIn(email.trim(), password)
                },
                enabled = !isLoading && fieldsFilled,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AccentOliveGreen)
            ) {
                if (isLoading) CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
                else Text(if (isRegistering) "Registrera" else "Logga in")
            }
            TextButton(onClick = { isRegistering = !isRegistering }) {
                Text(if (isRegistering) "Har du redan ett konto? Logga in" else "Ny här? Skapa konto")
            }
        }
    }
}
