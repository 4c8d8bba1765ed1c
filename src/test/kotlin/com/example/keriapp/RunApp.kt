package com.example.keriapp

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part in a run of the app: Robolectric starts MainActivity against the backend
 * stand-in, lets the splash pass, prints the texts on screen and saves a screenshot of the window.
 * Run it with the README's command; it is not one of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp : AppTest() {
    @Test
    fun run() {
        app.waitUntilTrue("the splash did not pass") { !app.shows("Connecting Carriers & Drivers") }
        println("On screen: " + app.screenTexts().joinToString(" | "))
        runCatching {
            val file = File("target/screenshot.png")
            val view = app.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            app.runOnUiThread { view.draw(Canvas(bitmap)) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        }.onFailure { println("No screenshot: Robolectric's native graphics did not draw here ($it)") }
    }
}
