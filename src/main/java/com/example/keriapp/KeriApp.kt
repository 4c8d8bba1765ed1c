package com.example.keriapp

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class KeriApp : Hilt_KeriApp()
