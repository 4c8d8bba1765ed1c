/*
 * Draws a one-page receipt for a paid job onto an Android PdfDocument canvas and saves it in the
 * app's external documents folder. One Paint object is reused, so each section sets colour, size
 * and weight before it draws. A running y baseline places the body lines, while the header and
 * footer use fixed positions. The page is finished before the document is written, and the
 * document is closed on success and on failure. The result is the written file, or null if writing
 * throws.
 */
package com.example.keriapp.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.os.Environment
import com.example.keriapp.domain.model.Job
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object ReceiptGenerator {

    /**
     * Genererar en PDF-fil som kvitto.
     */
    fun generateReceiptPdf(context: Context, job: Job, carrierName: String, driverName: String): File? {
        val pdfDocument = PdfDocument()
        // Page size is given in PDF points.
        val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create() // A4 size
        val page = pdfDocument.startPage(pageInfo)

        val canvas: Canvas = page.canvas
        val paint = Paint()

        // Header / Logga
        paint.color = Color.parseColor("#1B3121") // Mörkgrön
        canvas.drawRect(0f, 0f, 595f, 150f, paint)

        paint.color = Color.WHITE
        paint.textSize = 36f
        paint.isFakeBoldText = true
        canvas.drawText("EXPRESSBUD", 40f, 80f, paint)

        paint.textSize = 14f
        paint.isFakeBoldText = false
        canvas.drawText("Kvittons för ÅkeriMatch", 40f, 110f, paint)

        // Content
        paint.color = Color.BLACK
        paint.textSize = 12f
        // Trace of y: the metadata lines sit at 200, 225 and 250, the parties at 300–350, the job
        // at 400–450 and the total at 525.
        var y = 200f

        // Sektion 1: Metadata
        canvas.drawText("KVITTO / FAKTURAUNDERLAG (BETALD)", 40f, y, paint)
        y += 25f
        // LocalDateTime.now() uses the device's default time zone.
        canvas.drawText("Datum: ${LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))}", 40f, y, paint)
        y += 25f
        // take(8) returns the whole id when it has fewer than eight characters.
        canvas.drawText("Jobb-ID: ${job.id.take(8)}", 40f, y, paint)
        y += 50f

        // Sektion 2: Parter
        paint.isFakeBoldText = true
        canvas.drawText("PARTER", 40f, y, paint)
        y += 25f
        paint.isFakeBoldText = false
        canvas.drawText("Åkare (Uppdragsgivare): $carrierName", 40f, y, paint)
        y += 25f
        canvas.drawText("Förare (Utförare): $driverName", 40f, y, paint)
        y += 50f

        // Sektion 3: Jobb
        paint.isFakeBoldText = true
        canvas.drawText("TJÄNST: ${job.title}", 40f, y, paint)
        y += 25f
        paint.isFakeBoldText = false
        canvas.drawText("Från: ${job.pickupAddress}", 40f, y, paint)
        y += 25f
        canvas.drawText("Till: ${job.dropoffAddress}", 40f, y, paint)
        y += 75f

        // Sektion 4: Betalning
        paint.textSize = 24f
        paint.isFakeBoldText = true
        paint.color = Color.parseColor("#4CAF50") // Grön
        // toInt() drops any fraction, so 1499.9 prints as 1499.
        canvas.drawText("TOTALT ATT BETALA: ${job.offeredAmount.toInt()} SEK", 40f, y, paint)

        // Footer
        paint.color = Color.GRAY
        paint.textSize = 10f
        paint.isFakeBoldText = false
        y = 750f
        canvas.drawText("Detta kvitto är ett underlag för den tjänst som utförts via marknadsplatsen ÅkeriMatch.", 40f, y, paint)
        y += 15f
        canvas.drawText("Avtalet för transporttjänsten (Expressbud) är direkt mellan Förare och Åkare.", 40f, y, paint)
        y += 15f
        canvas.drawText("ÅkeriMatch tillhandahåller endast plattformen för matchning och betalningsförmedling.", 40f, y, paint)

        // The page must be finished before writeTo, and the canvas must not be drawn on after this
        // call.
        pdfDocument.finishPage(page)

        // Spara filen
        val fileName = "Kvitto_Expressbud_${job.id.take(5)}.pdf"
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName)

        try {
            // use closes the stream even if writeTo throws.
            FileOutputStream(file).use { pdfDocument.writeTo(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            // Runs on both paths and releases the document's resources before the method returns.
            pdfDocument.close()
        }

        return file
    }
}
