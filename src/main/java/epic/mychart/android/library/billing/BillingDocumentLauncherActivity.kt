/*
 * Loads one billing document and hands it to a PDF viewer. onCreate reads the document identifiers
 * from the intent's query parameters and closes the activity when a required one is missing or
 * blank. When the base class calls onNoContent, the activity requests the document from the
 * billing document service. A PDF response that carries inline bytes is shown directly, and one
 * that carries a blob resource ticket needs a second fetch first. Any failure hides the loading
 * view and shows an alert whose OK button finishes the activity, and the loading view is only
 * assigned in onInitialize.
 */
package epic.mychart.android.library.billing

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.brivitra.patientengagement.core.compat.getParcelableArrayListCompat
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.takeIfFalse
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException

import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.TitledMyChartActivity
import epic.mychart.android.library.customviews.PdfViewerActivity
import epic.mychart.android.library.utilities.Session
import epic.mychart.android.library.utilities.TextViewUtil
import epic.mychart.android.library.webapp.Parameter

class BillingDocumentLauncherActivity : TitledMyChartActivity() {

    /**
     * Loading container, assigned in onInitialize and toggled by showLoadingView and
     * hideLoadingView.
     */
    private lateinit var loadingView: View

    /**
     * Filled from the "fileKey" parameter. This field, docType, docID, billSys and earId are
     * required, and onCreate checks them with isInitialized.
     */
    private lateinit var blobKey: String
    private lateinit var docType: String
    private var fileName: String? = null
    private lateinit var docID: String
    private lateinit var billSys: String
    private lateinit var earId: String
    /**
     * Optional; for docType "2", a non-blank value switches the letter title to the dental
     * estimate title.
     */
    private var pesId: String? = null

    /**
     * No state is retained or saved across recreation.
     */
    override fun getRetainedState(): Any? = null
    override fun onRetainedState(o: Any?): Boolean = false
    override fun isContentReady(): Boolean = false
    override fun onContentReady() {}
    override fun getLayoutResId(): Int = R.layout.wp_general_fragment_container
    override fun hasRequiredData(): Boolean = false
    override fun onSaveContent(savedInstanceState: Bundle) {}
    override fun onRestoreContent(savedInstanceState: Bundle) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // filterNotNull drops null list entries. A null intent or a missing list leaves every
        // field unset, so the check below finishes the activity.
        val queryParams = intent?.getParcelableArrayListCompat("queryparameters", Parameter::class.java)?.filterNotNull()
        // Names match case-sensitively ("PesId" but "earId"). Unknown names are ignored, and a
        // repeated name keeps its last value.
        queryParams?.forEach { param ->
            when (param.name) {
                "fileKey" -> blobKey = param.value
                "fileName" -> fileName = param.value
                "type" -> docType = param.value
                "id" -> docID = param.value
                "billSys" -> billSys = param.value
                "earId" -> earId = param.value
                "PesId" -> pesId = param.value
            }
        }
        // A missing required parameter, or a blank value that was supplied, closes the activity.
        if (!::blobKey.isInitialized || !::docType.isInitialized || !::docID.isInitialized ||
            !::billSys.isInitialized || !::earId.isInitialized ||
            listOf(blobKey, docType, docID, billSys, earId).any { StringUtils.isBlank(it) }) finish()
    }

    override fun onNoContent() = loadDocument()

    override fun onInitialize() {
        this.loadingView = findViewById(R.id.Loading_Container)
        findViewById<TextView>(R.id.wp_loading_message).setText(R.string.wp_document_loading_title)
        showLoadingView()
    }

    /**
     * The patient context built here from the current session is reused for the optional blob
     * fetch below.
     */
    private fun loadDocument() {
        val patientContext = ContextProvider.getInstance().createPatientContext(
            Session.getServer(), Session.getAuthenticateResponse(), Session.getCurrentPatientAccess()
        )
        val service = BillingDocumentServices.getInstance()
            .createService(patientContext, blobKey, docType, docID, billSys, earId, pesId, true)
        service.setCompleteListener {
            val fileExtension = it.fileExtension?.lowercase()
            // Cases are tried in order, so the extension is checked first. "PDF" lowercases to
            // "pdf" and passes, while a null extension fails even when data is present. Inline
            // data takes precedence over a ticket.
            when {
                fileExtension != "pdf" -> showError(null)
                it.data != null -> showDocument(it.data, it.decryptedDocID)
                // The second request's bytes are shown with decryptedDocID from the first
                // response.
                !StringUtils.isBlank(it.blobResourceTicket) ->
                    GeneratedBlobResourceWebServiceAPI.getInstance()
                        .buildBlobResourceService(patientContext, it.blobResourceTicket, null)
                        .setCompleteListener { blobResponseData ->
                            showDocument(blobResponseData, it.decryptedDocID)
                        }
                        .setErrorListener { showError(null) }
                        .run()
                else -> showError(null)
            }
        }
        // A failure of the first request leads to the same alert as a bad response.
        service.setErrorListener { showError(it) }
        service.run()
    }

    private fun showDocument(data: ByteArray, docId: String?) {
        // Skip when the activity is already going away
        takeIfFalse(!isFinishing && !isDestroyed)?.let { return }
        // For example, docType "3" with docId "123" formats "123" into the receipt title, and a
        // blank docId uses the default receipt title. An unknown type gets the generic title.
        val title = when (docType) {
            "1" -> getString(R.string.wp_billing_document_statement_title)
            "2" -> {
                if (StringUtils.isBlank(pesId))
                    getString(R.string.wp_billing_document_letter_title)
                else
                    getString(R.string.wp_billing_document_dental_estimate_title)
            }
            "3" -> {
                if (!StringUtils.isBlank(docId)) getString(R.string.wp_billing_document_receipt_title, docId)
                else getString(R.string.wp_billing_document_receipt_default_title)
            }
            else -> getString(R.string.wp_billing_document_default_title)
        }
        hideLoadingView()
        // The viewer is a separate activity. This one clears its loading message and finishes, so
        // going back from the viewer does not return here.
        startActivity(PdfViewerActivity.createIntent(baseContext, data, title, true, true, ""))
        setTitle(title)
        TextViewUtil.setText(findViewById(R.id.wp_loading_message), "")
        finish()
    }

    private fun showError(error: WebServiceFailedException?) {
        takeIfFalse(!isFinishing && !isDestroyed)?.let { return }
        showLoadFailedAlert()
    }
    private fun showLoadingView() {
        loadingView.visibility = View.VISIBLE
    }
    private fun hideLoadingView() {
        loadingView.visibility = View.GONE
    }
    private fun showLoadFailedAlert() {
        hideLoadingView()

        // The alert title is formatted with the session's brand name.
        val titleString = this.getString(R.string.wp_document_center_load_Failed, Session.getBrandName())
        val alertView = AlertUtil.create(this, ContextProvider.getCurrentTheme(), null, titleString, true)
        // Dismissing through OK also finishes the activity, so every failure ends it.
        alertView.setOkButton(this) { _, _ ->
            alertView.dismiss()
            this@BillingDocumentLauncherActivity.finish()
        }
        alertView.show(supportFragmentManager, null)
    }
}
