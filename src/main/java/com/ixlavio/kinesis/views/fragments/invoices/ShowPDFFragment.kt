/*
 * Shows the PDF for the invoice number held in InvoiceHelper.instance.reportInvoice. Each onResume
 * clears the pages and hides the e-mail button, then posts the customer id and invoice number to
 * ask for the PDF link. parseSuccess reads "pdf_url" from the reply and either reports failure or
 * downloads the file on OkHttp's own thread. Once the file is written to the cache, it is drawn
 * page by page on the UI thread, and then the e-mail button is shown and wired to that file. A
 * failure in either network step goes through pdfFailed to the base class's parseFailure.
 */
package com.ixlavio.kinesis.views.fragments.invoices

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.InvoiceHelper
import com.ixlavio.kinesis.helpermethods.getPostJSONString

import java.io.File
import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

/**
 * Shows the PDF of the invoice chosen in the list (InvoiceHelper.reportInvoice): asks the server
 * for the file's link, downloads the file into the cache and draws its pages; the file can then be
 * e-mailed as an attachment.
 */
class ShowPDFFragment : BaseFragment() {

    /**
     * Set in onCreateView and null before it; every use goes through ?., so calls made before the
     * view exists do nothing.
     */
    private var invoiceNumberText: TextView? = null
    private var pdfPages: LinearLayout? = null
    private var emailButton: TextView? = null

    companion object {
        /**
         * The Fragments value is kept both as fragmentID and, by its ordinal, under "index" in the
         * arguments.
         */
        fun newInstance(index: Fragments): ShowPDFFragment {
            val f = ShowPDFFragment()
            val args = Bundle()
            f.fragmentID = index
            args.putInt("index", index.ordinal)
            f.arguments = args
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_show_pdf, container, false)
        invoiceNumberText = v.findViewById(R.id.pdf_invoice_number)
        pdfPages = v.findViewById(R.id.pdf_pages)
        emailButton = v.findViewById(R.id.email_pdf)
        invoiceNumberText?.fsShow()
        emailButton?.fsShow()
        return v
    }

    override fun onResume() {
        super.onResume()
        val invoice = InvoiceHelper.instance.reportInvoice
        invoiceNumberText?.text = invoice
        pdfPages?.removeAllViews()
        // The button stays hidden until showPDF has drawn a downloaded file.
        emailButton?.visibility = View.GONE
        // This runs on every resume, so coming back to the screen fetches the link and downloads
        // the file again.
        fetchPDFLink(invoice)
    }

    private fun fetchPDFLink(invoice: String) {
        startSpinner()
        // params is shared with the base class's other requests; clearing it drops keys left over
        // from an earlier call.
        params.clear()
        params["customer"] = settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        params["invoice_no"] = invoice
        // parseSuccess uses networkCall to tell which reply it has; replies to other calls are
        // only logged.
        networkCall = NetworkCalls.Get_PDF_Link
        PostNetworkRequest(urlConstructor.FetchPDFLink(), MEDIA_TYPE_JSON, getPostJSONString(params))
    }

    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)
        if (networkCall == NetworkCalls.Get_PDF_Link) {
            // A body that is not JSON and a body with no "pdf_url" both give "", so both fail the
            // same way.
            val link = try {
                JSONObject(response).optString("pdf_url")
            } catch (e: Exception) {
                ""
            }
            if (link.isEmpty()) {
                pdfFailed()
            } else {
                downloadPDF(link)
            }
        }
    }

    /** The file is kept as cache/invoices/invoice_<number>.pdf, the folder FileProvider shares. */
    private fun downloadPDF(link: String) {
        // With no attached activity there is no cache folder, and no download is made.
        val ctx = mActivity ?: return
        val folder = File(ctx.cacheDir, "invoices")
        folder.mkdirs()
        // Every character other than a letter, digit, _ or - becomes _, so "INV/10 27" is stored
        // as invoice_INV_10_27.pdf and no path separator reaches the file name.
        val file = File(folder, "invoice_" + InvoiceHelper.instance.reportInvoice.replace(Regex("[^A-Za-z0-9_-]"), "_") + ".pdf")
        client.newCall(Request.Builder().url(link).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                log.LogError("PDF download failed: " + e.message)
                pdfFailed()
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body()
                // An error status or a missing body counts as failure; the response is closed
                // first so its connection is released.
                if (!response.isSuccessful || body == null) {
                    response.close()
                    pdfFailed()
                    return
                }
                // use closes both streams even if the copy throws; a file of the same name from an
                // earlier download is overwritten.
                body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                response.close()
                // Views may only be touched on the UI thread; if the activity is gone by now, the
                // file stays in the cache and nothing is shown.
                mActivity?.runOnUiThread { showPDF(file) }
            }
        })
    }

    /** Draws each page of the file as an image, in order, and offers the file for e-mail. */
    fun showPDF(file: File) {
        // The spinner is stopped first, so it stops even when the layout is gone or drawing fails.
        stopSpinner()
        val pages = pdfPages ?: return
        pages.removeAllViews()
        try {
            val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            val renderer = PdfRenderer(descriptor)
            for (index in 0 until renderer.pageCount) {
                val page = renderer.openPage(index)
                // Each bitmap is twice the page size in points, so an A4 page (595 × 842) becomes
                // 1190 × 1684 pixels, about 8 MB at four bytes a pixel.
                val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
                // Areas the page leaves unpainted would otherwise show as transparent.
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next one is opened.
                page.close()
                val image = ImageView(pages.context)
                image.adjustViewBounds = true
                image.setImageBitmap(bitmap)
                pages.addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            renderer.close()
            descriptor.close()
        } catch (e: Exception) {
            log.LogError("PDF render failed: " + e.message)
        }
        // The button is shown even after a drawing error, so the file can still be sent.
        emailButton?.visibility = View.VISIBLE
        emailButton?.setOnClickListener(EmailPdfClickListener(file, this, file))
    }

    /** Opens the e-mail apps with the PDF attached, shared through the app's FileProvider. */
    fun emailPDF(file: File) {
        val ctx = mActivity ?: return
        // getUriForFile throws IllegalArgumentException for a file outside the paths this provider
        // shares.
        val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "application/pdf"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.nic_invoice_email_subject, InvoiceHelper.instance.reportInvoice))
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // Lets the app picked in the chooser read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.nic_email_invoice)))
    }

    private fun pdfFailed() {
        // No message is shown when the fragment has no activity.
        mActivity?.let { parseFailure(it.getString(R.string.nic_invoice_pdf_failed)) }
    }
}
