package epic.mychart.android.library.telemedicine;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.utilities.Session;

import java.util.concurrent.Callable;

/**
 * Requests an unverified proxy access URL and opens it, or shows an alert when it cannot be used.
 */
public class UnverifiedProxyAccessUrlManager {
    private interface ProxyUrlResponseListener extends OnWebServiceCompleteListener<GetUnverifiedProxyUrlResponse>, OnWebServiceErrorListener {
    }

    enum ProxyValidationFailureType {
        failure,
        noAccess,
        tokenExpired,
        missingURL,
        webServiceFailure,
    }

    private final PatientContext patientContext;
    private final FragmentActivity activity;
    private final String organizationId;
    private final String csn;
    private final String encryptedEptId;
    private final String encryptedLvvId;
    private String organizationName;
    private Callable callback;

    /***
     * Constructor for the generic case that uses optional EncryptedEptID
     * @param patientContext Context of the current patient
     * @param activity The fragment activity in which to display the alert dialog
     * @param organizationId The id of the org issuing the launch
     * @param csn The csn of the appointment
     * @param encryptedEptId The optional encrypted EPT id
     * @param encryptedLvvId The optional encrypted lvvid
     */
    public UnverifiedProxyAccessUrlManager(PatientContext patientContext, FragmentActivity activity,
                                           String organizationId,
                                           String csn,
                                           String encryptedEptId,
                                           String encryptedLvvId) {
        this.patientContext = patientContext;
        this.activity = activity;
        this.organizationId = organizationId;
        this.csn = csn;
        this.encryptedEptId = encryptedEptId;
        this.encryptedLvvId = encryptedLvvId;
    }

    /***
     * Constructor for a more specific case that uses an appointment and a callback to setup
     * @param patientContext Context of the current patient
     * @param activity The fragment activity in which to display the alert dialog
     * @param appointment The appointment
     * @param callback The callback method to call after receiving a response from the server
     */
    public UnverifiedProxyAccessUrlManager(PatientContext patientContext, FragmentActivity activity, Appointment appointment, Callable callback) {
        // No encrypted EPT id is used here. The organization ID, CSN and LVV id all come from the
        // appointment's primary organization and the appointment itself.
        this(patientContext, activity, appointment.getPrimaryOrganizationInfo().getOrganizationID(), appointment.getCsn(), null, appointment.getEncryptedLvvid());
        this.organizationName = appointment.getPrimaryOrganizationInfo().getOrganizationName();
        this.callback = callback;
    }

    /**
     * Builds the request through the shared factory so a replacement factory can supply the
     * service. Any exception while building or running it is reported as a web service error with
     * a null exception, so the caller always gets one of the two listener callbacks.
     */
    private void requestProxyUrl(final ProxyUrlResponseListener callback) {
        try {
            WebService<GetUnverifiedProxyUrlResponse> requestService = (WebService<GetUnverifiedProxyUrlResponse>) WebServiceFactoryProvider.getFactory().createService(patientContext);
            requestService.putParameter("DxoId", organizationId);
            requestService.putParameter("Csn", csn);
            // Null when the appointment constructor is used, since it passes no EPT id.
            requestService.putParameter("EncryptedEptId", encryptedEptId);
            requestService.putParameter("EncryptedLvvId", encryptedLvvId);

            requestService.setCompleteListener(callback);
            requestService.setErrorListener(callback);
            requestService.run();
        } catch (Exception e) {
            // The listener must accept a null exception here; showFailureAlert ignores it and
            // shows the loading error.
            callback.onWebServiceError(null);
        }
    }

    /**
     * Only webServiceFailure and missingURL get their own text. failure, noAccess and tokenExpired
     * all fall to the default case and show the same generic proxy access message.
     */
    private void showFailureAlert(ProxyValidationFailureType type) {
        String title, message;
        switch (type) {
            case webServiceFailure:
                title = activity.getString(R.string.wp_appointment_details_loading_error_title);
                message = activity.getString(R.string.wp_appointment_details_loading_error_message);
                break;
            case missingURL:
                title = activity.getString(R.string.wp_empty_url_alert_title);
                message = activity.getString(R.string.wp_empty_url_alert_message);
                break;
            default:
                title = activity.getString(R.string.wp_appointment_details_unavailable_error_title);
                message = activity.getString(R.string.wp_generic_proxy_access_failure_message);
        }

        AlertUtil.AlertDialogFragment alertDialog = AlertUtil.create(activity, Session.getServer(), title, message, Boolean.TRUE);
        alertDialog.setOkButton(activity.getBaseContext(), null);
        alertDialog.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Sends the request and, on success, walks the validation checks in order: success, access,
     * token expiry, then a non-blank jump URL. The first check that fails picks the alert, so a
     * response that is unsuccessful and also expired reports only the plain failure.
     */
    public void requestUnverifiedProxyAccess() {
        requestProxyUrl(new ProxyUrlResponseListener() {
            public void handleResponse(GetUnverifiedProxyUrlResponse response) {
                RemoteUnverifiedProxyValidation validation = response.getRemoteUnverifiedProxyValidation();
                // Notify the caller that a response was received
                try {
                    // Called before any alert or dialog is shown, and any exception it throws is
                    // swallowed. It is not called on the web service error path. With the generic
                    // constructor the callback is never set, so this throws and the exception is
                    // swallowed.
                    callback.call();
                } catch (Exception e) { }

                // Check that the request was a success
                if (!validation.getSuccess()) {
                    showFailureAlert(ProxyValidationFailureType.failure);
                } else if (!validation.getHasAccess()) {
                    showFailureAlert(ProxyValidationFailureType.noAccess);
                } else if (validation.getTokenExpired()) {
                    showFailureAlert(ProxyValidationFailureType.tokenExpired);
                } else if (StringUtils.isBlank(validation.getJumpUrl())) {
                    showFailureAlert(ProxyValidationFailureType.missingURL);
                } else {
                    // Open the url
                    String title = StringUtils.isBlank(organizationName) ? null : activity.getString(R.string.wp_open_xorg_details_in_browser_title, organizationName);
                    String message = activity.getString(R.string.wp_open_xorg_details_in_browser_message);
                    TitledWebViewActivity.showContinueDialog(validation.getJumpUrl(), activity, title, message);
                }
            }

            @Override
            public void onWebServiceComplete(GetUnverifiedProxyUrlResponse response) {
                handleResponse(response);
            }

            @Override
            public void onWebServiceError(WebServiceFailedException wsException) {
                showFailureAlert(ProxyValidationFailureType.webServiceFailure);
            }
        });
    }
}
