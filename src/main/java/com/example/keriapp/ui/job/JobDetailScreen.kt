/*
 * A Compose screen for one job: it shows the job's fields and at most one action, chosen from the
 * user's relation to the job and the job's status, plus a chat button. State flows from
 * JobDetailViewModel drive the rendering. One-shot flows (payment sheet data, error and toast
 * messages, receipt files) are collected in LaunchedEffect(Unit) blocks, so each starts once when
 * the screen enters composition and is not restarted on recomposition. Results from the Stripe
 * payment sheet and from the camera come back through callbacks and go into view model calls.
 */
package com.example.keriapp.ui.job

import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.keriapp.domain.model.JobStatus
import com.example.keriapp.ui.theme.AccentOliveGreen
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback
import com.stripe.android.paymentsheet.rememberPaymentSheet
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.launch

/**
 * Hilt supplies the view model, scoped to the navigation entry by default; onBack and onOpenChat
 * hand navigation to the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JobDetailScreen(
    viewModel: JobDetailViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onOpenChat: (jobId: String) -> Unit
) {
    val job by viewModel.job.collectAsState()
    val currentUserId by viewModel.currentUserId.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    // The rating starts at 5 and the comment starts empty; both live only while the screen is in
    // composition.
    var rating by remember { mutableIntStateOf(5) }
    var comment by remember { mutableStateOf("") }

    // The callback is remembered per view model so that rememberPaymentSheet always gets the same
    // instance. Only a Completed result reaches onPaymentSuccess; Canceled and Failed results are
    // ignored.
    val paymentSheet = rememberPaymentSheet(remember(viewModel) {
        PaymentSheetResultCallback { result ->
            if (result is PaymentSheetResult.Completed) viewModel.onPaymentSuccess()
        }
    })
    // The proof of delivery: the camera's preview picture, sent as JPEG.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap: Bitmap? ->
        bitmap?.let {
            // Compresses the picture at JPEG quality 90 into memory, and those bytes travel with
            // the COMPLETED update. A cancelled camera gives a null bitmap, and then the status
            // does not change.
            val jpeg = ByteArrayOutputStream().also { out -> it.compress(Bitmap.CompressFormat.JPEG, 90, out) }.toByteArray()
            viewModel.updateJobStatus(JobStatus.COMPLETED, jpeg)
        }
    }

    LaunchedEffect(Unit) {
        // Each emission opens the Stripe sheet with that payment intent's client secret.
        viewModel.paymentSheetData.collect { paymentSheet.presentWithPaymentIntent(it.paymentIntentClientSecret) }
    }
    LaunchedEffect(Unit) {
        // The error collector runs in a child coroutine because collect never returns. Without
        // launch, the toast collector below would never start.
        launch { viewModel.errorMessage.collect { snackbarHostState.showSnackbar(it) } }
        viewModel.toastMessage.collect { snackbarHostState.showSnackbar(it) }
    }
    LaunchedEffect(Unit) {
        // Each file is turned into a content URI under the authority made from the package name
        // plus ".fileprovider". getUriForFile throws if no provider with that authority covers the
        // file. The read grant lets the app the user picks open the PDF.
        viewModel.receiptFile.collect { file ->
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            val share = Intent(Intent.ACTION_SEND)
                .setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(share, "Dela kvitto"))
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        topBar = {
            TopAppBar(title = { Text("Uppdrag") }, navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
            })
        }
    ) { padding ->
        val current = job
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Until the job loads, only a spinner is shown; return@Column ends the column content
            // early.
            if (current == null) {
                CircularProgressIndicator()
                return@Column
            }
            Text(current.title, fontWeight = FontWeight.Bold)
            Text(current.description)
            Text("Från: ${current.pickupAddress}")
            Text("Till: ${current.dropoffAddress}")
            Text("Körkort: ${current.requiredLicense}")
            // toInt truncates, so an amount of 1500.75 shows as "1500 kr".
            Text("Ersättning: ${current.offeredAmount.toInt()} kr")
            Text("Status: ${current.status.name}")
            if (isLoading) CircularProgressIndicator()

            val isCarrier = current.carrierId == currentUserId
            // The null check keeps a job that has no driver from matching a user whose id is also
            // null.
            val isMyDriverJob = current.acceptedDriverId != null && current.acceptedDriverId == currentUserId
            val buttonColors = ButtonDefaults.buttonColors(containerColor = AccentOliveGreen)
            // The first true branch wins, so order matters. Take a carrier looking at a COMPLETED
            // job with no payment intent: isCarrier is true, stripePaymentIntentId is null and the
            // status is not PAID, so the "Betala" branch matches before the rating form is
            // reached.
            when {
                // Any user who is not the carrier sees the accept button on an OPEN job.
                !isCarrier && current.status == JobStatus.OPEN ->
                    Button(onClick = { viewModel.acceptJob() }, enabled = !isLoading, colors = buttonColors) { Text("Acceptera uppdrag") }
                isMyDriverJob && current.status == JobStatus.ACCEPTED ->
                    Button(onClick = { viewModel.updateJobStatus(JobStatus.IN_PROGRESS) }, enabled = !isLoading, colors = buttonColors) { Text("Starta uppdrag") }
                // Tapping only opens the camera; the status changes in the takePicture callback.
                isMyDriverJob && current.status == JobStatus.IN_PROGRESS ->
                    Button(onClick = { takePicture.launch(null) }, enabled = !isLoading, colors = buttonColors) { Text("Slutför med leveransfoto") }
                isCarrier && current.stripePaymentIntentId == null && current.status != JobStatus.PAID ->
                    Button(onClick = { viewModel.initiatePayment() }, enabled = !isLoading, colors = buttonColors) { Text("Betala") }
                isCarrier && current.status == JobStatus.COMPLETED -> {
                    Text("Betyg", fontWeight = FontWeight.Bold)
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        (1..5).forEach { stars ->
                            FilterChip(selected = rating == stars, onClick = { rating = stars }, label = { Text("$stars") })
                        }
                    }
                    OutlinedTextField(value = comment, onValueChange = { comment = it }, label = { Text("Omdöme") }, modifier = Modifier.fillMaxWidth())
                    Button(
                        onClick = { current.acceptedDriverId?.let { viewModel.submitReview(rating, comment, it) } },
                        enabled = !isLoading,
                        colors = buttonColors
                    ) { Text("Godkänn och betala ut") }
                }
                // Anyone who views a PAID job reaches this branch, because every earlier branch
                // excludes PAID. This button stays enabled while loading.
                current.status == JobStatus.PAID ->
                    Button(onClick = { viewModel.generateAndShareReceipt(context) }, colors = buttonColors) { Text("Kvitto (PDF)") }
            }
            // Only whether a photo URL exists is shown; the image itself is not loaded.
            if (current.proofOfDeliveryUrl != null) Text("Leveransfoto finns")
            // Chat is offered in every status, below whichever action was chosen.
            OutlinedButton(onClick = { onOpenChat(current.id) }) { Text("Chatt") }
        }
    }
}
