/*
 * Shows one visit document as a PDF and lets the user save it. onCreate reads the arguments set by
 * newInstance, and onCreateView shows the loading view and requests the attachment for dcsId. The
 * companion callbacks store the attachment and its bytes on the fragment, either inline or from a
 * second blob request. They then call showPdf, which hides the loading view, logs the view, embeds
 * a PdfFragment child and notifies the ComponentAPIKey.MyChartNow API. Saving goes through the
 * MyChartRef component API with resultLauncher, and handleActivityResult writes documentBytes to
 * the chosen destination.
 */
package com.brivitra.patientengagement.visits.fragments

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.R as CoreR
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.utilities.AuditUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.documents.GeneratedAttachmentWebServiceAPI
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI
import com.brivitra.patientengagement.core.utilities.documents.IAttachmentWebServiceAPI
import com.brivitra.patientengagement.core.utilities.documents.models.Attachment
import com.brivitra.patientengagement.core.utilities.documents.models.DocumentResponse
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.visits.R
import com.brivitra.patientengagement.visits.VisitWebServiceLocator
import com.brivitra.patientengagement.visits.models.VisitsModelListener
import java.io.FileNotFoundException

/**
 * A fragment for displaying AVS PDF documents.
 */
internal class AvsDocumentFragment : Fragment(), IOnDownloadFileListener, IRemoteOrganizationSupport {
    /**
     * The callbacks live in the companion and take the fragment as a parameter. Each one reads or
     * writes state on that instance.
     */
    companion object {
        private const val KEY_PATIENT_CONTEXT = "KEY_PATIENT_CONTEXT"
        private const val KEY_DCS_ID = "KEY_DCS_ID"
        private const val KEY_ORG_ID = "KEY_ORG_ID"
        private const val KEY_ACTIVITY_TITLE = "KEY_ACTIVITY_TITLE"
        private const val KEY_DOCUMENT_TITLE = "KEY_DOCUMENT_TITLE"

        /**
         * Every value goes into the arguments Bundle, which onCreate reads back. A null orgID or
         * activityTitle is stored as null.
         */
        fun newInstance(
            context: PatientContext?,
            dcsID: String,
            orgID: String?,
            documentTitle: String,
            activityTitle: String?
        ): AvsDocumentFragment {
            val arguments = Bundle()
            arguments.putParcelable(KEY_PATIENT_CONTEXT, context)
            arguments.putString(KEY_DCS_ID, dcsID)
            arguments.putString(KEY_ORG_ID, orgID)
            arguments.putString(KEY_DOCUMENT_TITLE, documentTitle)
            arguments.putString(KEY_ACTIVITY_TITLE, activityTitle)
            return AvsDocumentFragment().apply {
                this.arguments = arguments
            }
        }

        /**
         * Inline data takes precedence over the blob ticket. If the attachment has neither, no
         * callback runs, showPdf is never called and the loading view stays visible.
         */
        private fun onDocumentLoaded(fragment: AvsDocumentFragment, documentResponse: DocumentResponse) {
            val attachment: Attachment = documentResponse.attachment
            fragment.attachment = attachment
            val directBytes = attachment.data
            if (directBytes != null) {
                // The attachment has inline data, use it immediately
                fragment.documentBytes = directBytes
                fragment.showPdf()
            } else {
                attachment.blobResourceTicket?.let { blobResourceTicket ->
                    // Get the blob data and then use it.
                    val api = GeneratedBlobResourceWebServiceAPI.getInstance()
                    // The blob request uses the same patient context and orgId as the attachment
                    // request.
                    api.buildBlobResourceService(fragment.patientContext, blobResourceTicket, fragment.orgId)
                        .setCompleteListener {
                            onBlobLoaded(fragment, it)
                        }
                        .setErrorListener {
                            onBlobError(fragment, it)
                        }
                        .run()
                }
            }
        }

        private fun onBlobLoaded(
            fragment: AvsDocumentFragment,
            bytes: ByteArray
        ) {
            fragment.documentBytes = bytes
            fragment.showPdf()
        }

        /**
         * Blob and attachment failures are handled the same way, and the exception is not
         * inspected.
         */
        private fun onBlobError(fragment: AvsDocumentFragment, exception: WebServiceFailedException) {
            fragment.showLoadError()
        }

        private fun onAttachmentError(fragment: AvsDocumentFragment, exception: WebServiceFailedException) {
            fragment.showLoadError()
        }

        /**
         * Writes only when the picker returned RESULT_OK with a destination Uri, the fragment
         * still has an activity and documentBytes is set. In any other case it does nothing and
         * shows no toast.
         */
        private fun handleActivityResult(avsFragment: AvsDocumentFragment, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.data?.let { uri ->
                    avsFragment.activity?.let { activity ->
                        avsFragment.documentBytes?.let { bytes ->
                            try {
                                // The file is opened in write mode through the application
                                // context. Only FileNotFoundException is caught and turned into
                                // the failure toast.
                                val descriptor = activity.applicationContext.contentResolver.openFileDescriptor(uri, "w")
                                FileUtil.writeBytesToDescriptor(descriptor, bytes)
                                ToastUtil.makeToastFromResource(
                                    activity,
                                    CoreR.string.wp_file_download_saved, Toast.LENGTH_SHORT
                                ).show()
                            } catch (e: FileNotFoundException) {
                                ToastUtil.makeToastFromResource(
                                    activity,
                                    CoreR.string.wp_file_download_failed, Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This is registered as a property initializer so it exists before the fragment is created, as
     * the Activity Result API requires. saveDocument passes it to the download call.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleActivityResult(this, result)
    }

    // data
    private var patientContext: PatientContext? = null
    /**
     * These defaults are replaced in onCreate with whatever the arguments hold, which may be null.
     */
    private var dcsId: String? = ""
    private var orgId: String? = ""
    /**
     * Only the load callbacks set this. showPdf, saveDocument and handleActivityResult all need it
     * to be non-null.
     */
    private var documentBytes: ByteArray? = null
    private var documentTitle: String? = ""
    private var activityTitle: String? = ""
    private var attachment: Attachment? = null
    /**
     * Computed once in onCreate from orgId and passed to the attachment request.
     */
    private var hasOrgId = false

    // views
    private var loadingView: View? = null
    /**
     * Set when showPdf embeds a child, and used only for prepareUnload on configuration changes.
     */
    private var pdfFragment: PdfFragment? = null
    /**
     * When set, this receives load and display errors instead of the toast-and-back-press
     * fallback.
     */
    private var listener: VisitsModelListener? = null

    fun setListener(listener: VisitsModelListener?) {
        this.listener = listener
    }

    /**
     * Both Fragment and IOnDownloadFileListener declare onStart, so this one method serves both:
     * the lifecycle call needs the super call, and a download start needs nothing more.
     */
    override fun onStart() {
        super.onStart()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Asks the current PDF child to prepare to unload. Nothing happens before a PDF has been
        // shown.
        pdfFragment?.prepareUnload()
    }

    /**
     * requireArguments throws if the fragment has no arguments, so instances must come from
     * newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        patientContext = requireArguments().getParcelable(KEY_PATIENT_CONTEXT)
        dcsId = requireArguments().getString(KEY_DCS_ID)
        orgId = requireArguments().getString(KEY_ORG_ID)
        hasOrgId = !StringUtils.isBlank(orgId)
        documentTitle = requireArguments().getString(KEY_DOCUMENT_TITLE)
        activityTitle = requireArguments().getString(KEY_ACTIVITY_TITLE)
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        // Do not try to add option to save PDF if there isn't a MyChartRef dependency.
        val mychartRef: IMyChartRefComponentAPI? =
            ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
        if(mychartRef != null) {
            // The lookup stops a second copy of the save item from being inflated when the menu
            // already holds one. The icons are then tinted with the current theme.
            if (menu.findItem(R.id.wp_save_menu_item) == null) {
                inflater.inflate(R.menu.wp_save_menu_option, menu)
                val currentTheme: IPETheme? = ContextProvider.getCurrentTheme()
                UiUtil.tintMenuIcons(context, menu, currentTheme)
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(R.layout.avs_pdf_fragment, container, false)
        loadingView =
            root.findViewById(R.id.wp_avs_pdf_fragment_loadingview)

        // Show the loading view until the document has been loaded.
        loadingView?.visibility = View.VISIBLE
        // Without this call the fragment receives no onCreateOptionsMenu, so the save item never
        // appears.
        setHasOptionsMenu(true)

        // Load the attachment for the document
        val api: IAttachmentWebServiceAPI = GeneratedAttachmentWebServiceAPI.getInstance()
        // The request starts on every view creation, so a recreated view requests the attachment
        // again. Both completion and errors arrive in the companion callbacks.
        api.buildAttachmentService(patientContext, dcsId, orgId, hasOrgId, true, true)
            .setCompleteListener {
                onDocumentLoaded(this, it)
            }
            .setErrorListener {
                onAttachmentError(this, it)
            }
            .run()
        return root
    }

    override fun isRemoteOrganizationSupported(): Boolean {
        return true
    }

    /**
     * This download-listener failure callback shows the failed-download toast.
     */
    override fun onFailure() {
        ToastUtil.makeToastFromResource(
            activity,
            CoreR.string.wp_file_download_failed, Toast.LENGTH_SHORT
        ).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Do not try to add option to save PDF if there isn't a MyChartRef dependency.
        val mychartRef: IMyChartRefComponentAPI? =
            ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

        // The API is looked up again because its presence decides both whether the item exists and
        // whether a click on it is handled.
        return if (mychartRef != null && item.itemId == R.id.wp_save_menu_item) {
            saveDocument()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * This download-listener success callback sends a DOCUMENT_DETAILS_DOWNLOADED audit entry
     * tagged with the DCS mnemonic. It is skipped when dcsId is null or empty.
     */
    override fun onSuccess(){
        if (!StringUtils.isNullOrEmpty(dcsId)) {
            val entry: AuditUtil.E1MAuditLogEntry =
                AuditUtil.createAuditLogEntry(AuditUtil.E1MEntryType.DOCUMENT_DETAILS_DOWNLOADED)
            entry.addMnemonic("DCS", dcsId)
            AuditUtil.sendAuditEntry(entry)
        }
    }

    private fun saveDocument() {
        val activity = activity
        val documentBytes = documentBytes
        // Returns silently if called before loading finishes, because only the load callbacks set
        // attachment and the bytes.
        if (activity == null || attachment == null || documentBytes == null) {
            return
        }
        // Save the document.
        val api: IMyChartRefComponentAPI? = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
        if (api != null) {
            // Passes the PDF bytes with the "pdf" extension and this fragment as the download
            // listener, so onSuccess or onFailure reports the outcome.
            api.downloadFileToDevice(activity, resultLauncher, documentName, "pdf", documentBytes, false, this)
        }
    }

    /**
     * Prefers a non-blank documentTitle, then the attachment label, and otherwise returns null.
     * For example, a blank documentTitle with the label Visit Summary gives Visit Summary.
     */
    private val documentName: String?
        get() {
            if (!StringUtils.isBlank(documentTitle)) {
                return documentTitle
            }
            if (attachment != null && !StringUtils.isBlank(attachment!!.label)) {
                return attachment!!.label
            }
            return null
        }

    private val pdfTitle: String?
        get() = if (!StringUtils.isBlank(activityTitle)) {
            activityTitle
        } else documentName

    /**
     * With no listener and no activity, the error is dropped.
     */
    private fun showLoadError() {
        val listener = listener
        if (listener != null) {
            listener.showError()
        } else {
            val activity: ComponentActivity? = activity
            if (activity != null) {
                Toast.makeText(activity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show()
                // After the toast, the back press leaves this screen, since no document can be
                // shown.
                activity.onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    private fun notifyMyChartNow() {
        val patientContext = patientContext
        // Only an EncounterContext passed in as the patient context triggers the notification. A
        // plain patient context does nothing.
        val encounterContext = patientContext as? EncounterContext
        if (encounterContext != null) {
            val myChartNow: IMyChartNowComponentAPI? = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java)
            myChartNow?.let { myChartNow.showMyChartNowForEncounter(requireContext(), encounterContext, "WB_AVS") }
        }
    }

    private fun showPdf() {
        // The loading view is hidden before the data check, so it disappears even when nothing is
        // shown.
        loadingView?.visibility = View.GONE
        if (attachment == null || documentBytes == null) {
            return
        }
        // Logs with the attachment's own dcsID rather than the dcsId argument.
        logDocumentAccess(attachment!!.dcsID)
        val documentTitle = pdfTitle
        try {
            // Any exception in this block goes to the listener, including one from
            // notifyMyChartNow after the commit. With no listener, the user sees neither a PDF nor
            // an error.
            val fragment: PdfFragment = PdfFragment.newInstanceFromBytes(requireContext(), documentBytes!!, documentTitle, true)
            pdfFragment = fragment
            val ft = childFragmentManager.beginTransaction()
            // replace swaps out any earlier child in the container, so a second showPdf call does
            // not stack PDF fragments.
            ft.replace(
                R.id.wp_avs_pdf_fragment,
                fragment
            )
            ft.commit()
            notifyMyChartNow()
        }
        catch(e: Exception) {
            listener?.showError()
        }
    }

    /**
     * The server log call is skipped when dcsId is null. A missing app id, CSN or contact
     * serial number is sent as an empty string.
     */
    private fun logDocumentAccess(dcsId: String?) {
        val installId = ComponentAPIProvider.getInstance().getApi(
            ComponentAPIKey.Application, IApplicationComponentAPI::class.java
        )?.appId ?: ""

        dcsId?.let {
            // Report the document view to the server.
            val encounterContext: EncounterContext? = patientContext as? EncounterContext
            val encounterCSN = encounterContext?.encounter?.identifier ?: ""
            val encounterContactSerialNumber = encounterContext?.encounter?.contactSerialNumber

            VisitWebServiceLocator.getInstance().createLogViewService(patientContext, installId, dcsId, encounterCSN, encounterContactSerialNumber ?: "").run()
        }
    }
}
