/*
 * Runs the job detail screen. It reads the job id from saved navigation state, keeps the latest
 * job and signed-in user id in state flows, and sends one-off events (payment sheet data, receipt
 * file, errors, toasts) to the UI through shared flows. Each action writes to Supabase tables or
 * storage and then refreshes _job, either by collecting the repository's flow for the job or by
 * selecting the row directly. Payment follows a fixed order: initiatePayment gets a client secret
 * and remembers the PaymentIntent id, onPaymentSuccess stores that id on the job row, and
 * submitReview later captures it through StripeService and marks the job paid.
 */
package com.example.keriapp.ui.job

import android.content.Context
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.keriapp.data.remote.StripeService
import com.example.keriapp.domain.model.Job
import com.example.keriapp.domain.model.JobStatus
import com.example.keriapp.domain.model.Review
import com.example.keriapp.domain.repository.JobRepository
import com.example.keriapp.util.ReceiptGenerator
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.storage.storage
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID
import javax.inject.Inject

@HiltViewModel
class JobDetailViewModel @Inject constructor(
    private val repository: JobRepository,
    private val supabaseClient: SupabaseClient,
    private val stripeService: StripeService,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    // PaymentIntent-ID från senaste initierade betalning
    private var pendingPaymentIntentId: String? = null

    /**
     * checkNotNull throws IllegalStateException when the "jobId" argument is missing, so the
     * ViewModel cannot be created without it.
     */
    private val jobId: String = checkNotNull(savedStateHandle["jobId"])

    /**
     * Stays null until the repository's first emission; methods that need the job return early
     * while it is null.
     */
    private val _job = MutableStateFlow<Job?>(null)
    val job: StateFlow<Job?> = _job.asStateFlow()

    // Håller reda på den inloggade användaren
    private val _currentUserId = MutableStateFlow<String?>(null)
    /**
     * Set only once, in init; the shown code does not update it later.
     */
    val currentUserId: StateFlow<String?> = _currentUserId.asStateFlow()

    // SharedFlow för att skicka StripeData till UI:t
    private val _paymentSheetData = MutableSharedFlow<PaymentSheetData>()
    /**
     * MutableSharedFlow() has no replay and no buffer, so events emitted while nothing collects
     * are dropped, and emit suspends until current subscribers take the value.
     */
    val paymentSheetData = _paymentSheetData.asSharedFlow()

    /**
     * Carries everything the UI needs to present the payment sheet for one PaymentIntent.
     */
    data class PaymentSheetData(
        val paymentIntentClientSecret: String,
        val publishableKey: String
    )

    // Laddningsindikator för processer
    private val _isLoading = MutableStateFlow(false)
    /**
     * One flag shared by updateJobStatus, initiatePayment, onPaymentSuccess and submitReview; each
     * sets it true and back to false when it finishes.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // Skicka kvittot till UI:t när det genererats
    private val _receiptFile = MutableSharedFlow<File>()
    val receiptFile = _receiptFile.asSharedFlow()

    // Eventkanaler för feedback i UI:t
    private val _errorMessage = MutableSharedFlow<String>()
    val errorMessage = _errorMessage.asSharedFlow()

    private val _toastMessage = MutableSharedFlow<String>()
    val toastMessage = _toastMessage.asSharedFlow()

    init {
        // The user id is read before collection starts because collect suspends this coroutine for
        // as long as the job flow keeps emitting.
        viewModelScope.launch {
            // Hämta aktuellt inloggad användare-ID
            _currentUserId.value = supabaseClient.auth.currentUserOrNull()?.id

            // Lyssna på det specifika jobbet
            repository.getJobById(jobId).collect { job ->
                _job.value = job
            }
        }
    }

    fun acceptJob() {
        viewModelScope.launch {
            try {
                // With no signed-in user the call returns silently, with no error event.
                val currentUserId = _currentUserId.value ?: return@launch
                repository.acceptJob(jobId, currentUserId)
                // Re-collects the repository flow for this job so _job reflects the accepted
                // state.
                repository.getJobById(jobId).collect { job -> _job.value = job }
            } catch (e: Exception) {
                e.printStackTrace()
                _errorMessage.emit("Kunde inte acceptera uppdraget: ${e.message}")
            }
        }
    }

    fun updateJobStatus(newStatus: JobStatus, proofImage: ByteArray? = null) {
        viewModelScope.launch {
            try {
                _isLoading.value = true

                // ==========================================
                // LAGER & DATA: Hantera uppladdning av intyg
                // ==========================================
                var photoUrl: String? = null

                // Om vi precis avslutar leveransen OCH vi har skickat med en bild
                if (newStatus == JobStatus.COMPLETED && proofImage != null) {
                    // The id plus a millisecond timestamp gives each upload its own name, for
                    // example "pod_42_1700000000000.jpg", so a repeated completion does not
                    // overwrite an earlier image.
                    val fileName = "pod_${jobId}_${System.currentTimeMillis()}.jpg"
                    val bucket = supabaseClient.storage["pods"]

                    // 1. Ladda upp
                    bucket.upload(path = fileName, data = proofImage)

                    // 2. Hämta den publika URL:en
                    photoUrl = bucket.publicUrl(fileName)
                }

                // Uppdatera status och (eventuellt) proof_of_delivery_url samtidigt
                supabaseClient.postgrest["jobs"].update({
                    set("status", newStatus.name)
                    // The URL is set only when an image was uploaded, so other status changes
                    // leave any stored proof URL untouched.
                    if (photoUrl != null) {
                        set("proof_of_delivery_url", photoUrl)
                    }
                }) {
                    // Limits the update to this job's row; without the filter every row in "jobs"
                    // would be updated.
                    filter { eq("id", jobId) }
                }

                // Hämta det uppdaterade jobbet för att uppdatera UI:t direkt
                val updatedJob = supabaseClient.postgrest["jobs"]
                    .select { filter { eq("id", jobId) } }
                    .decodeList<Job>().firstOrNull()

                // firstOrNull gives null when no row matches, and the previous job value is kept.
                if (updatedJob != null) _job.value = updatedJob

            } catch (e: Exception) {
                e.printStackTrace()
                _errorMessage.emit("Kunde inte uppdatera status: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun initiatePayment() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Returning inside try still runs finally, so the loading flag is reset.
                val currentJob = _job.value ?: return@launch
                // Converts the offered amount to the smallest currency unit, for example 1500
                // becomes 150000 öre.
                val amountInCents = (currentJob.offeredAmount * 100).toLong()

                // 1. Hämta clientSecret från vår Stripe-backend
                val clientSecret = stripeService.createPaymentIntent(amountInCents, "sek")

                // A null client secret ends the call without any event, so the UI shows neither
                // the sheet nor an error.
                if (clientSecret != null) {
                    // PaymentIntent-ID är delen av clientSecret före "_secret_"
                    pendingPaymentIntentId = clientSecret.substringBefore("_secret_")

                    // 2. Signalera till UI:t att presentera betalrutan.
                    _paymentSheetData.emit(
                        PaymentSheetData(
                            paymentIntentClientSecret = clientSecret,
                            publishableKey = "YOUR_STRIPE_PUBLISHABLE_KEY"
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _errorMessage.emit("Kunde inte initiera betalning: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }
    fun generateAndShareReceipt(context: Context) {
        viewModelScope.launch {
            // Unlike the other actions, this one does not touch isLoading and has no try/catch.
            val job = _job.value ?: return@launch

            // Platshållardata för namnen
            val carrierName = "Åkeri AB"
            val driverName = "Chaufförsson"

            val pdfFile = ReceiptGenerator.generateReceiptPdf(context, job, carrierName, driverName)
            if (pdfFile != null) {
                // A null result from ReceiptGenerator emits nothing.
                _receiptFile.emit(pdfFile) // Skickar filen till UI:t
            }
        }
    }

    // Spara PaymentIntent-ID på jobbet efter lyckad betalning i UI:t
    fun onPaymentSuccess() {
        // The id lives only in this instance's memory, not in savedStateHandle, so this call must
        // follow initiatePayment on the same ViewModel.
        viewModelScope.launch {
            val paymentIntentId = pendingPaymentIntentId
            if (paymentIntentId == null) {
                _errorMessage.emit("Systemfel: Hittade inget betalnings-ID")
                return@launch
            }
            try {
                _isLoading.value = true
                supabaseClient.postgrest["jobs"].update({
                    set("stripe_payment_intent_id", paymentIntentId)
                }) {
                    filter { eq("id", jobId) }
                }
                // The job is refreshed so _job carries stripePaymentIntentId, which submitReview
                // reads to decide whether to capture.
                repository.getJobById(jobId).collect { job -> _job.value = job }
                _toastMessage.emit("Betalning reserverad!")
            } catch (e: Exception) {
                e.printStackTrace()
                _errorMessage.emit("Kunde inte spara betalningsinformation: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun submitReview(rating: Int, comment: String, revieweeId: String) {
        viewModelScope.launch {
            // Returns before the loading flag is set, so nothing is shown when no user is signed
            // in.
            val reviewerId = _currentUserId.value ?: return@launch
            _isLoading.value = true

            try {
                // STEG 1: Spara recensionen i databasen (fel här stoppar inte betalningen)
                try {
                    val newReview = Review(
                        id = UUID.randomUUID().toString(),
                        jobId = jobId,
                        reviewerId = reviewerId,
                        revieweeId = revieweeId,
                        rating = rating,
                        comment = comment
                    )
                    supabaseClient.postgrest["reviews"].insert(newReview)
                } catch (e: Exception) {
                    // The failure is only logged, so the payment step below still runs.
                    Log.e("JobDetailViewModel", "Kunde inte spara omdöme: ${e.message}")
                }


                // STEG 2: Hantera Stripe Escrow (Betalningen)
                // Hitta PaymentIntent ID från jobbet
                val intentId = _job.value?.stripePaymentIntentId

                if (intentId == null) {
                    // Om betalningen inte gjordes via Stripe (t.ex. kontant) skippar vi Stripe
                    updateJobToPaid()
                    _toastMessage.emit("Uppdrag godkänt (ingen Stripe-betalning hittades)")
                } else {
                    try {
                        // Anropa vår Stripe Service via Backend
                        val error = stripeService.capturePayment(intentId)
                        // capturePayment signals success with null and failure with an error text,
                        // which is shown while the job status stays unchanged.
                        if (error == null) {
                            // Om Stripe lyckades, uppdatera jobbet till PAID
                            updateJobToPaid()
                        } else {
                            _errorMessage.emit("Stripe: $error")
                        }
                    } catch (e: Exception) {
                        // Caught here and not rethrown, so the outer catch never sees capture
                        // failures.
                        _errorMessage.emit("Ett tekniskt fel uppstod vid utbetalning.")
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

    // Markerar jobbet som betalt och läser in det på nytt
    private suspend fun updateJobToPaid() {
        // Status is stored as text; here it is the literal "PAID", while updateJobStatus writes
        // newStatus.name.
        supabaseClient.postgrest["jobs"].update(
            {
                set("status", "PAID")
            }
        ) {
            filter {
                eq("id", jobId)
            }
        }
        // Emitted before the reload. Exceptions from the update propagate to the caller's catch,
        // so this toast only follows a successful write.
        _toastMessage.emit("Uppdraget är nu betalt och slutfört!")
        repository.getJobById(jobId).collect { job -> _job.value = job }
    }
}
