/*
 * Shows the document center web page in the JavaScript web view with downloads turned off, and
 * turns document links into in-app attachment deep links. parseIntent sets the button type, title
 * and loading view before it starts the web session, and onInitialize then applies that title.
 * openPdfIfNeeded receives each link URL: links carrying a dcsid are opened through
 * DeepLinkManager and return true, and all other links return false.
 */
package epic.mychart.android.library.documentcenter;

import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.HashMap;
import java.util.Map;

public class WebDocumentCenterActivity extends JavaScriptWebViewActivity
{
    @Override
    protected boolean supportsDownloads(){ return false;}

    @Override
    protected void parseIntent(Intent intent)
    {
        // The base class parses the intent first; the fields set below are assigned after it.
        super.parseIntent(intent);
        buttonType = 1;
        titleOverride = BaseFeatureType.MY_DOCUMENTS.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);

        //Start a webapp session and go to the "documentcenter" page
        loadWebSession("documentcenter", null, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean openPdfIfNeeded(Uri url)
    {
        // A document link carries the document id in "dcsid" and its extension in "docExt".
        String dcsId = url.getQueryParameter("dcsid");
        String docExt = url.getQueryParameter("docExt");
        // A link without a dcsid is not treated as a document and is left to the caller.
        if(dcsId != null)
        {
            Map<String, String> parameters = new HashMap<>();
            // The query keys are renamed here: "dcsid" becomes "dcsId" and "docExt" becomes
            // "dcsExt".
            parameters.put("dcsId", dcsId);
            // An empty or missing extension is left out, so the deep link then carries only the
            // id.
            if(!TextUtils2.isEmpty(docExt))
            {
                parameters.put("dcsExt", docExt);
            }

            String deepLink;
            // The server can be null, and a null server skips the TIFF branch.
            WebServer server = Session.getServer();
            //TIFF documents are opened as TIFF attachments when the server has an Acordex license
            if(("tiff".equalsIgnoreCase(docExt) || "tif".equalsIgnoreCase(docExt)) && server != null && server.getHasAcordexLicense()) {
                // For example, docExt "TIF" with a licensed server takes this branch, while "tif"
                // with no server or no license falls through to OPEN_ATTACHMENT.
                deepLink = DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.TIFF_ATTACHMENT, parameters);
            }
            else {
                deepLink = DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.OPEN_ATTACHMENT, parameters);
            }
            //open the deeplink
            epic.mychart.android.library.general.DeepLinkManager.openDeepLink(this, deepLink);
            return true;
        }
        return false;
    }

    @Override
    protected void onInitialize()
    {
        // Relies on titleOverride having been set in parseIntent.
        setTitle(titleOverride);
    }
}
