package com.example.keriapp.ui.carrier

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.keriapp.data.remote.StripeService
import com.example.keriapp.domain.model.Job
import com.example.keriapp.domain.repository.JobRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import java.time.LocalDateTime
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

data class PaymentSheetData(val clientSecret: String)

@HiltViewModel
class CreateJobViewModel @Inject constructor(
    private val repository: JobRepository,
    private val supabaseClient: SupabaseClient,
    private val stripeService: StripeService,
    @ApplicationContext context: Context
) : ViewModel() {

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _paymentSheetData = MutableStateFlow<PaymentSheetData?>(null)
    val paymentSheetData: StateFlow<PaymentSheetData?> = _paymentSheetData.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _jobCreated = MutableStateFlow(false)
    val jobCreated: StateFlow<Boolean> = _jobCreated.asStateFlow()

    /**
     * The id of the last payment intent created, read when the sheet reports completion.
     */
    var lastPaymentIntentId: String? = null
        private set

    /**
     * Charges the total that JobPreviewDialog shows (amount + 49 kr + 10 %), in öre; the platform
     * keeps 49 kr + 10 % as its application fee.
     */
    fun initiatePayment(amount: Double, pickup: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val platformFee = 49 + amount * 0.10
                val total = (amount + platformFee).toInt()
                val clientSecret = stripeService.createPaymentIntent(total * 100L, "sek", (platformFee * 100).toLong())
                lastPaymentIntentId = clientSecret.substringBefore("_secret_")
                _paymentSheetData.value = PaymentSheetData(clientSecret)
            } catch (e: Exception) {
                _error.value = "Kunde inte starta betalningen: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun createJob(
        title: String,
        description: String,
        pickup: String,
        dropoff: String,
        amount: Double,
        license: String,
        paymentIntentId: String
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val carrierId = supabaseClient.auth.currentUserOrNull()?.id ?: throw Exception("Inte inloggad")
                repository.createJob(
                    Job(
                        id = UUID.randomUUID().toString(),
                        carrierId = carrierId,
                        title = title,
                        description = description,
                        pickupAddress = pickup,
                        dropoffAddress = dropoff,
                        startTime = LocalDateTime.now(),
                        requiredLicense = license,
                        offeredAmount = amount,
                        amountType = "ex_vat",
                        stripePaymentIntentId = paymentIntentId
                    )
                )
                _jobCreated.value = true
            } catch (e: Exception) {
                _error.value = "Kunde inte spara uppdraget: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }
}
