/*
 * Runs an embedded camera scanner for 1D and QR codes that decodes one code per arming, beeps and
 * vibrates on a hit, and sends the decoded text with a language id to ScanViewModel.getQrCode.
 * Answers come back through detailMagazine, observed in onViewCreated: a non-empty list opens
 * AudioFragment in frameContent, and anything else shows a toast and re-arms decoding.
 * isInitBarCodeScanner gates the camera: until initBarcodeScanner has run, pauseCamera and
 * resumeCamera both fall back to it. Without camera permission a button asks for it, and a refusal
 * offers the app's settings page.
 */
package com.pritatra.baotang.scan

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.pritatra.baotang.MainActivity
import com.pritatra.baotang.R
import com.pritatra.baotang.extensions.replaceFragment
import com.pritatra.baotang.ui.audio.AudioFragment
import com.pritatra.baotang.ui.base.BaseFragment

class ScanFragment : BaseFragment(), BarcodeCallback {
    /**
     * Request code shared by both permission requests and matched in onRequestPermissionsResult.
     */
    private val CAMERA_PERMISSION = 1123
    private var isFlash = false
    /**
     * Assigned in onActivityCreated; barcodeResult needs it set before the first decoded code
     * arrives.
     */
    private lateinit var beepManager: BeepManager
    /**
     * Set to true once by initBarcodeScanner and never reset in this class.
     */
    private var isInitBarCodeScanner = false
    private lateinit var viewModel: ScanViewModel
    /**
     * Id of the last entry from detailMagazine, passed to AudioFragment.newInstance.
     */
    private var idQrcode: Int? = null
    /**
     * While empty, both getQrGuide and getQrCode are sent the language id "1".
     */
    private var idLanguage = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scan, container, false)
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause: ")
        // Guarded because pauseCamera would run scanner setup, not a pause, before setup has
        // happened.
        if (isInitBarCodeScanner) {
            pauseCamera()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: ")
        // With permission the button is hidden and decoding restarts; without it,
        // requestCameraPermission only shows the button, so no system prompt appears until it is
        // tapped.
        if (isInitBarCodeScanner) {
            context?.let {
                if (hasCameraPermission(it)) {
                    requireView().findViewById<AppCompatButton>(R.id.view_request_camera_permission).visibility =
                        View.GONE
                    resumeCamera()
                } else {
                    requestCameraPermission()
                }
            }
        }
    }

    /**
     * Runs once: it builds an Intent that initializeFromIntent reads for scanner settings, arms a
     * single decode with this fragment as callback, starts the camera, then shows the permission
     * button only when the camera permission is missing.
     */
    private fun initBarcodeScanner() {
        if (!isInitBarCodeScanner) {
            Log.d(TAG, "init barcode scanner")

            val intent = Intent()
            val modes = String.format(
                "%s, %s", "ONE_D_MODE", "QR_CODE_MODE"
            )
            // The formats list "ONE_D_MODE, QR_CODE_MODE" makes the scanner decode both 1D
            // barcodes and QR codes; camera id 0 selects the first camera.
            intent.putExtra("SCAN_FORMATS", modes)
            val cameraId = 0
            intent.putExtra("SCAN_CAMERA_ID", cameraId)
            intent.putExtra("PROMPT_MESSAGE", "")

            requireView().findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
                .initializeFromIntent(intent)
            // decodeSingle delivers one result and then stops decoding, so each later scan needs
            // this call again, which resumeCamera makes.
            requireView().findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
                .decodeSingle(this)
            requireView().findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).resume()
            isInitBarCodeScanner = true
            // Skipped when the fragment has no context, leaving the button at its layout default.
            context?.let {
                val hasPermission = hasCameraPermission(it)
                requireView().findViewById<AppCompatButton>(R.id.view_request_camera_permission).visibility =
                    if (hasPermission) View.GONE else View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.view_request_camera_permission)
                    .setOnClickListener {
                        // Requested through the fragment so the answer comes back to this
                        // fragment's onRequestPermissionsResult.
                        requestPermissions(
                            arrayOf(Manifest.permission.CAMERA),
                            CAMERA_PERMISSION
                        )
                    }
            }
        }
    }

    /**
     * If setup has not run, this starts the scanner rather than pausing it. pauseAndWait runs from
     * the view's message queue, on the scanner found now, even if the fragment's view is destroyed
     * by then.
     */
    fun pauseCamera() {
        Log.d(TAG, "pauseCamera: ")
        if (isInitBarCodeScanner && requireView().findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner) != null) {
            val scanner = requireView().findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
            scanner.post(object : Runnable {
                override fun run() {
                    scanner.pauseAndWait()
                }
            })
        } else initBarcodeScanner()
    }

    /**
     * After setup it posts a runnable that reapplies the same settings, re-arms the single decode
     * consumed by the last result and restarts the camera; before setup it runs initBarcodeScanner
     * instead.
     */
    fun resumeCamera() {
        Log.d(TAG, "resumeCamera: ")
        if (isInitBarCodeScanner) {
            requireView().findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
                .post(object : Runnable {
                    override fun run() {
                        val intent = Intent()
                        val modes = String.format(
                            "%s, %s", "ONE_D_MODE", "QR_CODE_MODE"
                        )
                        intent.putExtra("SCAN_FORMATS", modes)
                        val cameraId = 0
                        intent.putExtra("SCAN_CAMERA_ID", cameraId)
                        intent.putExtra("PROMPT_MESSAGE", "")
                        // requireView is resolved when the runnable runs, not when it was posted.
                        requireView().findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
                            .initializeFromIntent(intent)
                        requireView().findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
                            .decodeSingle(this@ScanFragment)
                        requireView().findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
                            .resume()
                    }
                })
        } else initBarcodeScanner()
    }

    private fun hasCameraPermission(context: Context): Boolean {
        return ActivityCompat.checkSelfPermission(
            context, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Does nothing when the fragment has no activity; otherwise it shows the button whose click
     * makes the system request.
     */
    private fun requestCameraPermission() {
        activity?.let {
            requireView().findViewById<AppCompatButton>(R.id.view_request_camera_permission).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.view_request_camera_permission)
                .setOnClickListener {
                    requestPermissions(
                        arrayOf(Manifest.permission.CAMERA),
                        CAMERA_PERMISSION
                    )
                }
        }
    }

    /**
     * Candidate points during decoding are ignored; only barcodeResult acts.
     */
    override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBarcodeScanner()
        // Scoped to this fragment, so the view model outlives view recreation within it.
        viewModel = ViewModelProvider(this).get(ScanViewModel::class.java)
        // Tied to viewLifecycleOwner so the observer is dropped when the view is destroyed.
        viewModel.detailMagazine.observe(viewLifecycleOwner, Observer {
            if (it != null && it.isNotEmpty()) {
                // replaceFragment is called once per entry, in list order.
                for (value in it) {
                    // A null id becomes 0, so idQrcode is never null here and the check always
                    // passes; for example an entry with no id opens AudioFragment.newInstance(0).
                    idQrcode = value.id?:0
                    if (idQrcode != null)
                        (activity as MainActivity).replaceFragment(
                            AudioFragment.newInstance(idQrcode!!),
                            R.id.frameContent
                        )
                }
            } else {
                // A null or empty list, or a failed request, is treated as an invalid QR code, and
                // decoding, stopped after that scan, is armed again.
                Toast.makeText(requireActivity()," Mã QR không hợp lệ",Toast.LENGTH_LONG).show()
                resumeCamera()
            }

        })
        // Loads the first entry's thumb into ivCamera; a null or empty list leaves the image
        // unchanged.
        viewModel.detailMagazineGuide.observe(viewLifecycleOwner, Observer {
            if (it != null && it.isNotEmpty()) {
                Glide.with(requireActivity()).load(it[0].thumb)
                    .into(requireView().findViewById<ImageView>(R.id.ivCamera))
            }

        })
        // Fetches the guide right after the observers are attached, so its answer reaches them.
        if (idLanguage == ""){
            viewModel.getQrGuide("1")
        } else{
            viewModel.getQrGuide(idLanguage)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this fragment's request is handled; an empty grantResults array, as for an
        // interrupted request, counts as a refusal.
        if (requestCode == CAMERA_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requireView().findViewById<AppCompatButton>(R.id.view_request_camera_permission).visibility =
                    View.GONE
                // resumeCamera also performs first-time setup if the scanner was never
                // initialised.
                resumeCamera()
            } else {
                context?.let {
                    AlertDialog.Builder(it)
                        .setTitle("Thông báo")
                        .setMessage("Hãy cấp quyền cho ứng dụng sử dụng camera")
                        .setPositiveButton(
                            "Đi tới cài đặt",
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    // A "package" URI built from this app's package name opens its
                                    // own details page in system settings.
                                    val intent = Intent(
                                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity?.packageName, null)
                                    )
                                    // The settings screen is started in a new task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                    dialog?.cancel()
                                }
                            }).setNegativeButton("Hủy",
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    dialog?.cancel()
                                }
                            }).create().show()
                }
            }
        }
    }

    /**
     * Creates the BeepManager that barcodeResult uses, with both sound and vibration on.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            beepManager = BeepManager(it)
            beepManager.isBeepEnabled = true
            beepManager.isVibrateEnabled = true
        }
    }

    /**
     * parseActivityResult returns null for results that are not IntentIntegrator's, and those go
     * to super; matched results show a short toast whether or not contents were returned.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result: IntentResult? =
            IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents == null) {
                val toast = Toast.makeText(requireContext(), "", Toast.LENGTH_SHORT)
                toast.show()
            } else {
                val toast = Toast.makeText(requireContext(), "", Toast.LENGTH_SHORT)
                toast.show()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Becoming visible resumes scanning and becoming hidden pauses it; before setup, either branch
     * runs initBarcodeScanner.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            resumeCamera()
        } else {
            pauseCamera()
        }
    }

    /**
     * Null results and results with empty text are dropped without a beep or a request.
     */
    override fun barcodeResult(result: BarcodeResult?) {
        if (result == null || TextUtils.isEmpty(result.text)) {
            return
        }
        beepManager.playBeepSoundAndVibrate()
        // The lookup is run through the activity's UI thread, and its answer arrives through the
        // detailMagazine observer; for example decoded text "X" with an empty idLanguage calls
        // getQrCode("1", "X").
        requireActivity().runOnUiThread(object : Runnable {
            override fun run() {
                if (idLanguage == ""){
                    viewModel.getQrCode("1",result.text)
                } else{
                    viewModel.getQrCode(idLanguage,result.text)
                }

            }
        })
    }

    companion object {
        /**
         * Log tag used by every Log.d call in this fragment.
         */
        const val TAG = "ScanFragment"
    }
}
