/*
 * Sends billing requests to the MyChart 2012 service and turns responses into callback events.
 * Each method wraps an anonymous XmlObjectHandler in a CustomAsyncTask: writeObject receives the
 * response and hands it to handleResponse, which parses it and calls the caller's callback, while
 * onError forwards failures. Account-detail and statement-viewed requests are built as SOAP XML
 * with SoapRequestBuilder. The paperless update posts a caller-built body, and the paperless
 * settings load lets the task parse the object itself.
 */
package epic.mychart.android.library.billing;

import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

public class BillingTasks
{
    /// <summary>
/// Exposes a method to load details about a specific bill
/// </summary>
    static void loadBillDetails(final BillDetailCallback callback, boolean asyncTask, String accountId, int accountTypeInt, String encryptedAccountId, String encryptedAccountType)
    {
        // Stays empty if building the XML throws, and the post below then goes out with an empty
        // body.
        String billDetailRequest = "";

        final CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler()
        {

            @Override
            public void writeObject(Object object) {
                handleResponse((String) object);
            }

            @Override
            public void onError(ServerResponse serverResponse) {
                if (callback != null)
                {
                    callback.onError(serverResponse);
                }
            }

            public void handleResponse(String xmlResponse)
            {
                // If parsing yields null, neither callback method runs; onError is only reached
                // through the task's own failure path.
                BillDetail billDetail = XmlUtil.parseSingle(xmlResponse, "BillingAccountDetailsResponse", BillDetail.class);
                if (callback != null && billDetail != null)
                {
                    callback.onDetailLoaded(billDetail);
                }
            }

        }
        );

        // The flag only controls whether the task shows progress; the request is posted the same
        // way either way.
        task.setShowProgress(asyncTask);

        final CustomAsyncTask.Namespace namespace = CustomAsyncTask.Namespace.MyChart_2012_Service;
        task.setNamespace(namespace);

        try
        {
            SoapRequestBuilder builder = new SoapRequestBuilder(namespace);

            final String root = "BillingAccountDetailsRequest";
            builder.startDocument();
            builder.startTag(root);

            builder.writeElement("BillingAccountId", accountId);
            builder.writeElement("BillingAccountType", Integer.toString(accountTypeInt));
            // Left blank for the user's own account; otherwise the current user index is sent as
            // decimal text, e.g. index 2 gives 2.
            builder.writeElement("BillingPatientIndex", (Session.isSelfAccount() ? "" : Integer.toString(Session.getCurrentUserIndex())));
            builder.writeElement("EncryptedBillingAccountId", encryptedAccountId);
            builder.writeElement("EncryptedBillingAccountType", encryptedAccountType);

            builder.endTag(root);
            builder.endDocument();

            billDetailRequest = builder.toString();
        }
        catch (IOException ignored)
        {

        }

        task.post("billing/accountdetails", billDetailRequest);
    }

    /// <summary>
/// Loads the user's paperless status
/// </summary>
    static void loadPaperlessSettings(final PaperlessSettingsCallback callback)
    {
        final CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler()
        {

            @Override
            public void writeObject(Object object) {
                handleResponse((PaperlessBillingSignupSettings) object);
            }

            @Override
            public void onError(ServerResponse serverResponse) {
                // Unlike loadBillDetails, the callback is used unchecked here, so callers must
                // pass a non-null one.
                callback.onError(serverResponse);
            }

            public void handleResponse(PaperlessBillingSignupSettings settings)
            {
                callback.onSettingsLoaded(settings);
            }

        }
        );

        // Runs without a progress display, unlike updatePaperlessStatus.
        task.setShowProgress(false);

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);

        final String root = "PaperlessBillingSignupSettings";
        // This task is given the result class and root element, so writeObject receives an already
        // parsed PaperlessBillingSignupSettings instead of raw XML.
        task.getObjectOf("billing/paperless/signupsettings", null, PaperlessBillingSignupSettings.class, root, -1);
    }

    /// <summary>
    /// Updates a user's paperless status
    /// </summary>
    static void updatePaperlessStatus(String updateRequest, final PaperlessStatusCallback callback)
    {
        final CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler()
        {

            @Override
            public void writeObject(Object object) {
                handleResponse((String) object);
            }

            @Override
            public void onError(ServerResponse serverResponse) {
                callback.onError(serverResponse);
            }

            public void handleResponse(String xmlResponse)
            {
                // A response that fails to parse is reported as onError with a null
                // ServerResponse, so implementations must accept null there.
                UpdatePaperlessStatusResponse statusResponse = XmlUtil.parseSingle(xmlResponse, "UpdatePaperlessStatusResponse", UpdatePaperlessStatusResponse.class);
                if (statusResponse != null)
                {
                    callback.onStatusUpdated(statusResponse);
                }
                else
                {
                    callback.onError(null);
                }
            }

        }
        );

        task.setShowProgress(true);

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);

        // The body is posted exactly as the caller built it; this class adds no XML around it.
        task.post("billing/paperless/updatestatus", updateRequest, -1);
    }

    /// <summary>
/// Marks a statement as viewed
/// </summary>
    static void markStatementViewed(Statement statement, final StatementViewedCallback callback)
    {
        String request = "";

        final CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler()
        {

            @Override
            public void writeObject(Object object) {
                handleResponse((String) object);
            }

            @Override
            public void onError(ServerResponse serverResponse) {
                // A request failure is reported the same way as a rejected update, and the
                // ServerResponse is not passed on.
                callback.onNotViewed();
            }

            public void handleResponse(String xmlResponse)
            {
                StatementViewedStatusResponse statusResponse = XmlUtil.parseSingle(xmlResponse, "UpdateStatementViewedStatusResponse", StatementViewedStatusResponse.class);
                // Only a parsed status of exactly 1 counts as viewed; a missing response or any
                // other status leads to onNotViewed.
                if (statusResponse != null && statusResponse.getStatus() == 1)
                {
                    callback.onViewed();
                }
                else
                {
                    callback.onNotViewed();
                }
            }

        }
        );

        final CustomAsyncTask.Namespace namespace = CustomAsyncTask.Namespace.MyChart_2012_Service;
        task.setNamespace(namespace);

        try
        {
            SoapRequestBuilder builder = new SoapRequestBuilder(namespace);

            final String root = "UpdateStatementViewedStatusRequest";
            builder.startDocument();
            builder.startTag(root);

            builder.writeElement("BillingAccountId", statement.getAccountId());
            builder.writeElement("StatementRecordId", statement.getBillNumber());
            // The account type goes over the wire as its enum ordinal, so reordering that enum's
            // constants changes the value sent.
            builder.writeElement("BillingAccountType", Integer.toString(statement.getAccountType().ordinal()));
            builder.writeElement("BillingPatientIndex", (Session.isSelfAccount() ? "" : Integer.toString(Session.getCurrentUserIndex())));

            builder.endTag(root);
            builder.endDocument();

            request = builder.toString();
        }
        catch (IOException ignore)
        {

        }

        // If building the XML failed, nothing is posted and no callback method fires.
        if (!TextUtils2.isEmpty(request))
        {
            task.post("billing/statement/updateviewedstatus", request, -1);
        }
    }

    /**
     * Receives a parsed bill detail or the server failure from loadBillDetails.
     */
    public interface BillDetailCallback
    {
        void onDetailLoaded(BillDetail billDetail);

        void onError(ServerResponse serverResponse);
    }

    public interface PaperlessSettingsCallback
    {
        void onSettingsLoaded(PaperlessBillingSignupSettings settings);

        void onError(ServerResponse serverResponse);
    }

    public interface PaperlessStatusCallback
    {
        void onStatusUpdated(UpdatePaperlessStatusResponse statusResponse);

        void onError(ServerResponse serverResponse);
    }

    /**
     * Told only whether the viewed mark succeeded; failures carry no details.
     */
    public interface StatementViewedCallback
    {
        void onViewed();

        void onNotViewed();
    }
}
