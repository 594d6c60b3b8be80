/*
 * Shows a camera preview that scans QR codes and lets the user email a scanned value with a typed
 * message. onCreateView binds the views and wires the send button, then onResume either sets up
 * the camera or asks for camera permission, after which forceSetup can do the setup. setUpCamera
 * builds a QR-only detector wrapped in MyQRDetector, a CameraSource around it, and a surface
 * callback that starts and stops that source with the preview surface. Pressing send builds a mail
 * intent from stored settings, the barcodeValue text and the message box.
 */
package com.ixlavio.kinesis.views.fragments

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.barcode.MyQRDetector
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.customcomponents.ComboEditBox
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helpermethods.checkCamera
import com.ixlavio.kinesis.helpermethods.concatStrings
import java.io.IOException

class BarcodeQRFragment : BaseFragment() {
    private lateinit var cameraView: SurfaceView
    /**
     * Its current text goes into the email as the IMEI, in both the subject and the body.
     */
    lateinit var barcodeValue: TextView
    private lateinit var messageView: ComboEditBox
    lateinit var infoView: TextView
    lateinit var buttonView: LinearLayout
    /**
     * It is read by the callback and by forceSetup only after setUpCamera has assigned it.
     */
    lateinit var cameraSource: CameraSource
    /**
     * This is kept so the next setUpCamera can take it off the holder; it stays null until the
     * first setup.
     */
    private var surfaceCallback: SurfaceHolder.Callback? = null
    private lateinit var sendButton: TextView

    private val BARCODE_DETECTION = "Barcode Detection"
    private var selectedModel = BARCODE_DETECTION


    /**
     * All lateinit views are assigned here, so none of them may be read before onCreateView runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_barcode, container, false)

        cameraView = view.findViewById(R.id.surface_view)

        barcodeValue = view.findViewById(R.id.barcode_value)
        sendButton = view.findViewById(R.id.send_data)
        infoView = view.findViewById(R.id.infoview)
        buttonView = view.findViewById(R.id.buttonlayout)
        messageView = view.findViewById(R.id.qr_message)

        messageView.edit.setHint(R.string.enter_details)
        // fsSend runs with the fragment ID before the email intent is built.
        sendButton.setOnClickListener {
            sendButton.fsSend(fragmentID)
            sendData()
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // The camera is set up only when an activity is attached and camera permission is present.
        // Otherwise the permission is asked for, and the activity runs forceSetup once granted.
        mActivity?.let {
            if (checkCamera(it))
                setUpCamera()
            else {
                log.Log("No permission for camera found")
                ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.CAMERA), Constants.REQUEST_CAMERA_ACCESS)
            }
        }

    }

    /**
     * This runs a full setup and then starts the new source on the preview holder directly, and
     * any failure to start is logged rather than thrown.
     */
    fun forceSetup() {
        setUpCamera()
        try{
            cameraSource.start(cameraView.holder)
        } catch (e: Exception) {
            log.LogError("Cannot update camerasource - " + e.message)
        }
    }


    /**
     * This replaces cameraSource, releasing the one before it with its detector, and puts its
     * surface callback on the holder in place of the one before. A surface that is already there
     * gets no surfaceCreated, so the callback is given one here.
     */
    fun setUpCamera() {
        // The isInitialized check covers the first call, when no source exists yet.
        if (this::cameraSource.isInitialized) cameraSource.release()
        // Limiting formats to QR_CODE means other barcode types are not reported.
        val bc = BarcodeDetector.Builder(mActivity).setBarcodeFormats(Barcode.QR_CODE).build()
        val detector = MyQRDetector(bc)

        cameraSource = CameraSource.Builder(mActivity, detector)
                .setRequestedPreviewSize(1600, 1024)
                .setAutoFocusEnabled(true)
                .build()

        // Without this removal, each setup would leave one more callback on the holder, and every
        // surface event would be handled once for each earlier setup.
        surfaceCallback?.let { cameraView.holder.removeCallback(it) }
        surfaceCallback = object : SurfaceHolder.Callback{

            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                try {
                    // This starts whichever cameraSource the field holds when the surface is
                    // created.
                    cameraSource.start(cameraView.holder)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
                log.Log("Surface changed")
            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                // The source is stopped, not released, so a later surfaceCreated can start the
                // same source again.
                cameraSource.stop()
            }

        }
        cameraView.holder.addCallback(surfaceCallback)
        // The processor is attached after the camera source is built. Detections are handed to
        // BarcodeQRProcessor with this fragment.
        detector.setProcessor(BarcodeQRProcessor(this))
        // The == true treats a null surface as not valid.
        if (cameraView.holder.surface?.isValid == true) surfaceCallback?.surfaceCreated(cameraView.holder)
    }

    private fun sendData() {
        emailData()
    }

    private fun emailData() {
        // Nothing is sent while the fragment has no activity.
        activity?.let { mainActivity ->
            try {
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                // A mailto: URI with ACTION_SENDTO limits the handlers to email apps.
                emailIntent.data = Uri.parse("mailto:")
                val user = concatStrings(settings.readString(SettingsConstants.SettingsKeys.First_Name), settings.readString(SettingsConstants.SettingsKeys.Surname))
                val custName = settings.readString(SettingsConstants.SettingsKeys.Customer_Name)
                val custId = settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
                val userEmail = settings.readString(SettingsConstants.SettingsKeys.Email_Address)
                val msg = messageView.text.trim()
                // The body is built as HTML paragraphs, with each stored value inserted as it is.
                var message = "<p>User: $user</p>"
                message += "<p>Customer Name: $custName</p>"
                message += "<p>Customer Number: $custId</p>"
                message += "<p>IMEI: ${barcodeValue.text}</p>"
                message += "<p>Details: $msg</p>"

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "${resources.getString(R.string.imeicode)} - " + barcodeValue.text)
                // The recipient is fixed, and the user's stored email address is added in CC.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("service@vendor.example"))
                emailIntent.putExtra(Intent.EXTRA_CC, arrayOf(userEmail))
                // From N upward the HTML is turned into styled text. Below N the tags are stripped
                // instead, so "<p>User: A</p><p>Details: B</p>" becomes "User: A\nDetails: B\n".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
                } else {
                    emailIntent.putExtra(Intent.EXTRA_TEXT, message.replace("<p>","").replace("</p>","\n"))
                }

                mainActivity.startActivity(emailIntent)

            } catch (ex: ActivityNotFoundException) {
                log.LogError("Main failed.... ${ex.message}")
            }catch (io: IOException) {
                log.LogError("Path failed.... ${io.message}")
            }
        }

    }

    companion object {
        /**
         * The given index is set as the fragment ID and also stored as its ordinal under "index"
         * in the arguments.
         */
        fun newInstance(index: Fragments): BarcodeQRFragment {
            val barcodeFragment = BarcodeQRFragment()
            barcodeFragment.setFragmentID(index)

            val args = Bundle()
            args.putInt("index", index.ordinal)
            barcodeFragment.arguments = args

            return barcodeFragment
        }
    }
}
