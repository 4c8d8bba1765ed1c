/*
 * Wraps Stripe payment operations behind one injected SupabaseClient. Onboarding, capture and
 * status checks call Supabase Edge Functions, while payment intent creation calls a Postgres RPC.
 * Each method builds a JSON body, sends it, and parses the reply text with kotlinx Json. Failure
 * is reported differently per method: startOnboarding and createPaymentIntent throw,
 * capturePayment returns a message (null means success), and checkOnboardingStatus returns false.
 * The class keeps no state of its own beyond the client.
 */
package com.example.keriapp.data.remote

import android.util.Log
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.rpc
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * StripeService
 *
 * High-level client for Stripe payment operations.
 * Delegates payment intent creation to the Supabase RPC
 * `create_stripe_payment` and handles Connect account
 * onboarding as well as status checks.
 */
@Singleton
class StripeService @Inject constructor(
    private val supabaseClient: SupabaseClient
) {

    /**
     * Starts Stripe Connect onboarding via Supabase Edge Function.
     *
     * @param email Merchant email.
     * @param stripeAccountId Existing account ID (optional).
     * @return Pair of onboarding URL and Stripe account ID.
     */
    suspend fun startOnboarding(
        email: String,
        stripeAccountId: String?
    ): Pair<String, String> {
        try {
            val response = supabaseClient.functions.invoke(
                function = "stripe-onboarding",
                body = buildJsonObject {
                    put("email", email)
                    // The accountId key is only sent when an existing account ID is known; with
                    // null it is left out of the body entirely.
                    stripeAccountId?.let { put("accountId", it) }
                }
            )

            val bodyText = response.bodyAsText()
            Log.d("StripeService", "Response status: ${response.status}")
            Log.d("StripeService", "Response body: $bodyText")

            // Any status other than 200, including other 2xx codes, counts as failure, and this
            // check runs before the body is parsed.
            if (response.status != HttpStatusCode.OK) {
                throw Exception("Fel från servern (${response.status.value}). Kontrollera Supabase Logs.")
            }

            // parseToJsonElement throws on non-JSON text and jsonObject throws if the root is not
            // an object; both go to the catch below.
            val root   = Json.parseToJsonElement(bodyText).jsonObject
            val url    = root["url"]?.jsonPrimitive?.content
                ?: throw Exception("Svaret saknade 'url'")
            val accId  = root["accountId"]?.jsonPrimitive?.content
                ?: throw Exception("Svaret saknade 'accountId'")

            return url to accId
        } catch (e: Exception) {
            // The exception is only logged here and then rethrown unchanged, so callers still have
            // to handle it.
            Log.e("StripeService", "Onboarding error", e)
            throw e
        }
    }

    /**
     * RPC: create_stripe_payment
     *   amount_total       → Long
     *   curr               → String
     *   fee_total          → Long  (optional – 0 if null)
     */
    suspend fun createPaymentIntent(amount: Long, currency: String, applicationFeeAmount: Long? = null): String {
        val params = buildJsonObject {
            put("amount_total", amount)
            put("curr",         currency)
            // A missing fee is sent as 0 rather than left out, so the RPC always receives all
            // three keys. For example, createPaymentIntent(5000, "sek") sends amount_total 5000,
            // curr "sek" and fee_total 0.
            put("fee_total",    applicationFeeAmount ?: 0L)
        }

        val resultString = supabaseClient.postgrest
            .rpc("create_stripe_payment", params)
            .data

        val resultJson  = Json.parseToJsonElement(resultString).jsonObject

        // The RPC reports failure inside its returned JSON rather than by throwing, so the "error"
        // key is checked before client_secret is read.
        if (resultJson.containsKey("error")) {
            val errorVal = resultJson["error"]
            // An object error yields its "message" field, or its whole JSON text if that field is
            // absent; a primitive error yields its content.
            val errorMsg = when (errorVal) {
                is JsonObject -> errorVal["message"]?.jsonPrimitive?.content ?: errorVal.toString()
                null          -> "Okänt fel"
                else          -> errorVal.jsonPrimitive.content
            }
            throw Exception("Stripe: $errorMsg")
        }

        return resultJson["client_secret"]?.jsonPrimitive?.content
            ?: throw Exception("Inget client_secret i svaret")
    }

    /**
     * Callers test the result for null instead of catching exceptions.
     */
    suspend fun capturePayment(paymentIntentId: String): String? {
        return try {
            val response = supabaseClient.functions.invoke(
                function = "capture-payment",
                body = buildJsonObject {
                    put("paymentIntentId", paymentIntentId)
                }
            )
            val body = response.bodyAsText()
            Log.d("StripeService", "Capture response: $body")

            if (response.status == HttpStatusCode.OK) {
                null // null betyder framgång
            } else {
                // On a non-200 reply the body is expected to be a JSON object with an "error"
                // string. If it cannot be parsed, the catch returns the parse exception's message
                // instead.
                val bodyObj = Json.parseToJsonElement(body).jsonObject
                bodyObj["error"]?.jsonPrimitive?.content ?: "Okänt serverfel"
            }
        } catch (e: Exception) {
            // Any exception, from the network or from parsing, becomes a returned message.
            e.message ?: "Kunde inte kontakta servern"
        }
    }

    /**
     * Returns true only when the reply is 200 with an isComplete value that reads as true. A
     * missing key, another status or any exception all give false, so false does not tell an
     * incomplete account apart from an unreachable server.
     */
    suspend fun checkOnboardingStatus(accountId: String): Boolean {
        return try {
            val response = supabaseClient.functions.invoke(
                function = "check-stripe-status",
                body = buildJsonObject {
                    put("accountId", accountId)
                }
            )
            val bodyText = response.bodyAsText()
            if (response.status == HttpStatusCode.OK) {
                val body = Json.parseToJsonElement(bodyText).jsonObject
                body["isComplete"]?.jsonPrimitive?.booleanOrNull ?: false
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }
}
