package com.example.keriapp

import android.app.Application
import com.stripe.android.PaymentConfiguration
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class KeriApp : Hilt_KeriApp() {
    override fun onCreate() {
        super.onCreate()
        // Stripe's PaymentSheet reads the publishable key (a setting) from here.
        PaymentConfiguration.init(this, getString(R.string.stripe_publishable_key))
    }
}
