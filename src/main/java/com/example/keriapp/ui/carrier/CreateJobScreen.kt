/*
 * Collects a freight job's details in a form, shows a fee preview, and asks the view model to
 * create the job only after a Stripe PaymentSheet reports completion. The publish button opens
 * JobPreviewDialog, and confirming it calls initiatePayment. The view model then emits
 * PaymentSheetData, which a LaunchedEffect presents as the sheet. The sheet's result callback
 * calls createJob with the current form values and lastPaymentIntentId, and a later true on
 * jobCreated triggers onJobCreated. View-model errors are shown in a snackbar.
 */
package com.example.keriapp.ui.carrier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.keriapp.ui.theme.AccentOliveGreen
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback
import com.stripe.android.paymentsheet.rememberPaymentSheet
import kotlinx.coroutines.flow.collectLatest

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateJobScreen(
    viewModel: CreateJobViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onJobCreated: () -> Unit
) {
    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var pickup by remember { mutableStateOf("") }
    var dropoff by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    // Starts as "CE", one of the three values the chips below offer.
    var license by remember { mutableStateOf("CE") }
    var showPreviewDialog by remember { mutableStateOf(false) }
    
    // While true, the publish button is disabled and shows a spinner instead of its label.
    val isLoading by viewModel.isLoading.collectAsState()
    
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on viewModel, so the callback is rebuilt only for a new view model instance. It reads
    // the delegated form state when the result arrives, not when it was created.
    val paymentSheetCallback = remember(viewModel) {
        PaymentSheetResultCallback { paymentSheetResult ->
            when (paymentSheetResult) {
                is PaymentSheetResult.Completed -> {
                    // Betalning klar, nu skapar vi jobbet
                    val paymentIntentId = viewModel.lastPaymentIntentId
                    // A null lastPaymentIntentId is replaced by the literal "pi_failed". Canceled
                    // and Failed results do nothing, so no job is created and the user can press
                    // publish again.
                    viewModel.createJob(title, description, pickup, dropoff, amount.toDoubleOrNull() ?: 0.0, license, paymentIntentId ?: "pi_failed")
                }
                is PaymentSheetResult.Canceled -> {}
                is PaymentSheetResult.Failed -> {}
            }
        }
    }

    // Registers the callback with the sheet during composition, which has to happen before the
    // effect below can present it.
    val paymentSheet = rememberPaymentSheet(paymentSheetCallback)

    // Preview Dialog
    if (showPreviewDialog) {
        // Confirming closes the dialog before starting payment. Dismissing only closes it and
        // leaves the form unchanged.
        JobPreviewDialog(
            title = title,
            description = description,
            pickup = pickup,
            dropoff = dropoff,
            amount = amount.toDoubleOrNull() ?: 0.0,
            license = license,
            onDismiss = { showPreviewDialog = false },
            onConfirm = {
                showPreviewDialog = false
                viewModel.initiatePayment(amount.toDoubleOrNull() ?: 0.0, pickup)
            }
        )
    }

    // Keyed on Unit, so each of these collectors starts once and runs for as long as the screen
    // stays in composition.
    LaunchedEffect(Unit) {
        // Null values are skipped, and each non-null emission presents the sheet with that
        // emission's client secret. With allowsDelayedPaymentMethods set, the sheet may offer
        // methods that settle later.
        viewModel.paymentSheetData.collectLatest { data: PaymentSheetData? ->
            data?.let {
                paymentSheet.presentWithPaymentIntent(
                    paymentIntentClientSecret = it.clientSecret,
                    configuration = PaymentSheet.Configuration(
                        merchantDisplayName = "Example Freight",
                        allowsDelayedPaymentMethods = true
                    )
                )
            }
        }
    }

    LaunchedEffect(Unit) {
        // Null errors are ignored. showSnackbar suspends until the message goes away, and
        // collectLatest cancels that wait when a newer error arrives.
        viewModel.error.collectLatest { errorMsg: String? ->
            errorMsg?.let {
                snackbarHostState.showSnackbar(it)
            }
        }
    }
    
    LaunchedEffect(Unit) {
        // Only a true emission navigates away. A false one leaves the screen as it is.
        viewModel.jobCreated.collectLatest { created: Boolean ->
            if (created) onJobCreated()
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        topBar = {
            TopAppBar(title = { Text("Lägg ut ett uppdrag") }, navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
            })
        }
    ) { padding: PaddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // The title must be non-blank to enable publishing. The description field below is
            // optional and never checked.
            OutlinedTextField(value = title, onValueChange = { title = it }, label = { Text("Uppdragsbeskrivning (Titel)") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = description, onValueChange = { description = it }, label = { Text("Mer detaljer (Valfritt)") }, modifier = Modifier.fillMaxWidth(), minLines = 3)
            
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Pickup and dropoff share the row equally through weight(1f), and both must be
                // non-blank to publish.
                OutlinedTextField(value = pickup, onValueChange = { pickup = it }, label = { Text("Från") }, modifier = Modifier.weight(1f))
                OutlinedTextField(value = dropoff, onValueChange = { dropoff = it }, label = { Text("Till") }, modifier = Modifier.weight(1f))
            }
            
            // The Number keyboard only suggests digits and does not filter input, so pasted text
            // still reaches the 0.0 parse fallback.
            OutlinedTextField(value = amount, onValueChange = { amount = it }, label = { Text("Erbjuden summa (kr)") }, modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            
            Text("Körkortsbehörighet", fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Chips act as single selection: each is selected when license equals its value,
                // and tapping one replaces license.
                listOf("C", "CE", "D").forEach { lic ->
                    FilterChip(selected = license == lic, onClick = { license = lic }, label = { Text(lic) })
                }
            }
            
            Spacer(modifier = Modifier.height(24.dp))
            
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The amount is not part of the enabled check, so a blank amount still reaches the
                // preview and payment as 0.0.
                Button(
                    onClick = { showPreviewDialog = true },
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    enabled = !isLoading && title.isNotBlank() && pickup.isNotBlank() && dropoff.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = AccentOliveGreen)
                ) {
                    if (isLoading) CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
                    else Text("Publicera uppdrag")
                }
                // This fixed 49 kr matches the constant added in the preview dialog's total.
                Text("49 kr publiceringsavgift tillkommer", style = MaterialTheme.typography.labelSmall, color = Color.Gray, modifier = Modifier.padding(top = 8.dp))
            }
        }
    }
}

/**
 * Shows the job as entered, with a price breakdown, and hands the user's choice back through
 * onConfirm or onDismiss; the dialog keeps no state of its own. The service fee is 10% of amount,
 * and the total is amount + 49 + fee. Every figure is truncated by toInt, so rounded parts may not
 * add up to the total. For example, amount 5.5 gives a fee of 0.55, parts shown as 5, 49 and 0,
 * and a total of 55.05 shown as 55. The dialog only displays these sums; the caller passes the
 * bare amount to initiatePayment.
 */
@Composable
fun JobPreviewDialog(
    title: String,
    description: String,
    pickup: String,
    dropoff: String,
    amount: Double,
    license: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // Tapping outside the dialog, pressing back and the Avbryt button all go through onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Granska ditt uppdrag") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(description, style = MaterialTheme.typography.bodyMedium)
                HorizontalDivider(Modifier.padding(vertical = 4.dp))
                
                Row {
                    Text("Från: ", fontWeight = FontWeight.Bold)
                    Text(pickup)
                }
                Row {
                    Text("Till: ", fontWeight = FontWeight.Bold)
                    Text(dropoff)
                }
                Row {
                    Text("Krav: ", fontWeight = FontWeight.Bold)
                    // YKB is always listed as a requirement, whichever license was chosen.
                    Text("Körkort $license, YKB")
                }
                
                HorizontalDivider(Modifier.padding(vertical = 4.dp))
                
                // Computed inside the text slot on each recomposition, from the parsed amount the
                // caller passed in.
                val serviceFee = amount * 0.10
                
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("Ersättning till chaufför:")
                    Text("${amount.toInt()} kr", fontWeight = FontWeight.Bold)
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("Publiceringsavgift:")
                    Text("49 kr", fontWeight = FontWeight.Bold)
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("Serviceavgift (10%):")
                    Text("${serviceFee.toInt()} kr", fontWeight = FontWeight.Bold)
                }
                
                HorizontalDivider(Modifier.padding(vertical = 4.dp))
                
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("Totalt att betala:", fontWeight = FontWeight.Bold)
                    // Adds the untruncated amount and fee before truncating. For amount 1234.5,
                    // the fee is 123.45 and the total 1406.95 is shown as 1406 kr.
                    Text("${(amount + 49 + serviceFee).toInt()} kr", fontWeight = FontWeight.Bold, color = AccentOliveGreen)
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onConfirm,
                colors = ButtonDefaults.buttonColors(containerColor = AccentOliveGreen)
            ) {
                // Only forwards to onConfirm. Payment starts in the caller, not here.
                Text("Bekräfta och Betala")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Avbryt")
            }
        }
    )
}
