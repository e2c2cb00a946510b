/*
 * Tests the QR tab with no camera. A scan result is posted to the scanner view's private result
 * handler as a decode-success message, so the fragment's own callback runs as it would for a real
 * read. An unknown code must show a toast and leave the tab in place. A known code opens its
 * entry. A scanner detached right after opening must not crash.
 */
package com.pritatra.baotang

import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.client.android.R as ZxingR
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.pritatra.baotang.scan.ScanFragment
import com.pritatra.baotang.ui.audio.AudioFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class ScanTest : AppTest() {
    /** The camera is a device: the scan is handed to the scanner view as its decoder thread hands it. */
    private fun ScanFragment.scanned(text: String) {
        val scanner = requireView().findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).barcodeView
        // resultHandler is private in BarcodeView, so reflection reaches it, and the field name
        // must match the library's.
        val results = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(scanner) as Handler
        results.obtainMessage(ZxingR.id.zxing_decode_succeeded, BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget()
    }

    @Test
    fun aScannedCodeOpensItsEntryAndAnUnknownOneIsRefused() {
        val activity = chooseLanguage(1)
        activity.findViewById<TabLayout>(R.id.tab).getTabAt(1)!!.select()
        waitFor { activity.screen()!!.tab() is ScanFragment }
        val scan = activity.screen()!!.tab() as ScanFragment
        // A set camera icon shows the tab's view is ready before any scan is injected.
        waitFor { scan.requireView().findViewById<ImageView>(R.id.ivCamera).drawable != null }

        scan.scanned("LK-999")
        // The toast text begins with a space, and it must match exactly.
        waitFor { ShadowToast.getTextOfLatestToast() == " Mã QR không hợp lệ" }
        assertEquals(scan, activity.screen()!!.tab())

        scan.scanned("LK-003")
        waitFor { activity.screen() is AudioFragment }
        // LK-003 leads to entry 3, passed as the ID argument.
        assertEquals(3, activity.screen()!!.requireArguments().getInt(AudioFragment.ID))
    }

    @Test
    fun theScannerPausedJustBeforeItsViewGoesDoesNotCrash() {
        val activity = chooseLanguage(1)
        activity.findViewById<TabLayout>(R.id.tab).getTabAt(1)!!.select()
        waitFor { activity.screen()!!.tab() is ScanFragment }
        val select = activity.screen()!!
        // Detaching pauses the scanner and drops its view in one commit. Idling 100 ms then runs
        // any posted work, and the test passes if none of it throws.
        select.childFragmentManager.beginTransaction().detach(select.tab()!!).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}
