package com.pritatra.baotang

import android.widget.ImageView
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.pritatra.baotang.scan.ScanFragment
import com.pritatra.baotang.ui.audio.AudioFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ScanTest : AppTest() {
    /** The camera is a device: the scan is handed in as its decoder would hand it. */
    private fun ScanFragment.scanned(text: String) = barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))

    @Test
    fun aScannedCodeOpensItsEntryAndAnUnknownOneIsRefused() {
        val activity = chooseLanguage(1)
        activity.findViewById<TabLayout>(R.id.tab).getTabAt(1)!!.select()
        waitFor { activity.screen()!!.tab() is ScanFragment }
        val scan = activity.screen()!!.tab() as ScanFragment
        waitFor { scan.requireView().findViewById<ImageView>(R.id.ivCamera).drawable != null }

        scan.scanned("LK-999")
        waitFor { ShadowToast.getTextOfLatestToast() == " Mã QR không hợp lệ" }
        assertEquals(scan, activity.screen()!!.tab())

        scan.scanned("LK-003")
        waitFor { activity.screen() is AudioFragment }
        assertEquals(3, activity.screen()!!.requireArguments().getInt(AudioFragment.ID))
    }
}
