/*
 * Feed item for an appointment offer that the patient can accept or decline by posting to a
 * response URL. respondToOffer marks a request as in flight and sends it through an
 * IFastPassDataProvider, by default one built on ItemFeedWebServices. On success, the response
 * status is recorded and, unless the outcome rules it out, the serialized fields of the returned
 * item are copied onto this one by reflection. On error, the card is unhidden and its texts are
 * replaced with error strings. In both cases the in-flight flag is cleared and the weakly held
 * listener is told, if it is still reachable.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.StackedDateView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.RespondToOfferResponse;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.ItemFeedWebServices;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

public class FastPassFeedItem extends FeedItem {
    @SerializedName("DetailsDisplayText")
    private String _detailsDisplayText;

    @SerializedName("ExistingAccessibleText")
    private String _existingAccessibleText;

    @SerializedName("ExistingAppointment")
    private VisitDisplayDetails _existingAppointment;

    @SerializedName("ExistingAppointmentCsn")
    private String _existingAppointmentCsn;

    @SerializedName("ExistingHeaderDisplayText")
    private String _existingHeaderDisplayText;

    @SerializedName("HeaderDisplayText")
    private String _headerDisplayText;

    @SerializedName("NewAccessibleText")
    private String _newAccessibleText;

    @SerializedName("NewHeaderDisplayText")
    private String _newHeaderDisplayText;

    @SerializedName("Status")
    private int _offerStatus;

    @SerializedName("OfferedAppointment")
    private VisitDisplayDetails _offeredAppointment;

    /**
     * Local state that is not serialized. It starts as UNKNOWN, then takes each response's status,
     * or FAILURE after a web service error.
     */
    private RespondToOfferResponse.ResponseStatus _postResponseStatus = RespondToOfferResponse.ResponseStatus.UNKNOWN;

    /**
     * Set to true at the start of each respondToOffer and cleared on both the success and the
     * error path. Nothing here blocks a second call while it is true.
     */
    private boolean _postRequestInFlight = false;

    /**
     * Caches a true result of shouldForceYear. The field copy skips it because it is unannotated,
     * so once true it stays true.
     */
    private boolean _shouldForceYear;

    public void respondToOffer(Context context, IPEPerson patient, String responseUrl, IFeedCellPostResponseListener responseListener) {
        respondToOffer(context, patient, responseUrl, responseListener, null);
    }

    /**
     * Acts only when patient is an IPEPatient; otherwise nothing is sent and the listener never
     * hears back. It builds a patient context from the current organization and the first user in
     * its list, so that list must not be empty.
     */
    public void respondToOffer(Context context, IPEPerson patient, String responseUrl, IFeedCellPostResponseListener responseListener, IFastPassDataProvider dataProvider) {
        if(patient instanceof IPEPatient){
            respondToOffer(context, ContextProvider.getInstance().createPatientContext(ContextProvider.getInstance().getOrganizationContext().getOrganization(),
                    (IPEUser) ContextProvider.getInstance().getOrganizationContext().getUsers().get(0), (IPEPatient) patient), responseUrl, responseListener, dataProvider);
        }
    }

    /**
     * The in-flight flag is set before the request starts, so views can reflect it at once. The
     * listener is held through a WeakReference, so the pending call does not keep it alive. If it
     * is collected first, this item is still updated but no one is notified.
     */
    public void respondToOffer(final Context context, PatientContext patientContext, String responseUrl, IFeedCellPostResponseListener responseListener, IFastPassDataProvider dataProvider) {
        _postRequestInFlight = true;
        if (dataProvider == null) {
            dataProvider = new DefaultFastPassDataProvider();
        }

        final WeakReference<IFeedCellPostResponseListener> responseListenerWeakRef = new WeakReference<>(responseListener);
        dataProvider.respondToOffer(patientContext,
                responseUrl,
                new OnWebServiceCompleteListener<RespondToOfferResponse>() {
                    @Override
                    public void onWebServiceComplete(RespondToOfferResponse result) {
                        forwardSuccessfulPost(FastPassFeedItem.this, result, responseListenerWeakRef.get());
                    }
                },
                new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException wsfe) {
                        // Restores the card to view with a generic error header and details in
                        // place of the offer texts, and sets the status to FAILURE before
                        // notifying the listener.
                        setPostRequestInFlight(FastPassFeedItem.this, false);
                        FastPassFeedItem.this.setHidden(false);
                        setHeaderDisplayText(FastPassFeedItem.this, context.getResources().getString(R.string.wp_core_permissions_error_title));
                        setDetailsDisplayText(FastPassFeedItem.this, context.getResources().getString(R.string.wp_generic_servererror));
                        setPostResponseStatus(FastPassFeedItem.this, RespondToOfferResponse.ResponseStatus.FAILURE);

                        IFeedCellPostResponseListener respListener = responseListenerWeakRef.get();
                        if (respListener != null) {
                            respListener.handlePostFailure(FastPassFeedItem.this);
                        }
                    }
                });
    }

    /**
     * These static setters take the item explicitly and are used by the anonymous listeners above
     * to change private state.
     */
    static void setDetailsDisplayText(FastPassFeedItem item, String displayText) {
        item._detailsDisplayText = displayText;
    }

    static void setHeaderDisplayText(FastPassFeedItem item, String displayText) {
        item._headerDisplayText = displayText;
    }

    static void setPostRequestInFlight(FastPassFeedItem item, boolean inFlight) {
        item._postRequestInFlight = inFlight;
    }

    static void setPostResponseStatus(FastPassFeedItem item, RespondToOfferResponse.ResponseStatus status) {
        item._postResponseStatus = status;
    }

    public interface IFeedCellPostResponseListener {
        void handlePostFailure(AbstractFeedItem fastPassItem);

        void handlePostResponse(Object data, AbstractFeedItem item);
    }

    private static class DefaultFastPassDataProvider implements IFastPassDataProvider {
        @Override
        public void respondToOffer(PatientContext patientContext, String responseUrl, OnWebServiceCompleteListener<RespondToOfferResponse> listener,
                                   OnWebServiceErrorListener errorListener) {
            // The scheme prefix is stripped only when the URL starts with it, so prefix followed
            // by a/b becomes a/b. Any other URL leaves appendUrl as an empty string, and a null
            // responseUrl throws NullPointerException.
            String appendUrl = "";
            if (responseUrl.startsWith("epichttp://")) {
                appendUrl = responseUrl.substring("epichttp://".length());
            }
            ItemFeedWebServices.getService().createPatientActionRequest(patientContext, appendUrl).setCompleteListener(listener)
                    .setErrorListener(errorListener).run();
        }
    }

    /**
     * Static bridge from the anonymous completion listener to the private success handler.
     */
    static void forwardSuccessfulPost(FastPassFeedItem current, RespondToOfferResponse data, IFeedCellPostResponseListener listener) {
        current.handleSuccessfulPostRequest(data, listener);
    }

    /**
     * The flag and status are set before the copy decision, so they change even when nothing is
     * copied. For example, a successful ACCEPT copies, a FAILURE whose returned offer is EXPIRED
     * also copies, and a FAILURE with an ACTIVE offer does not. getFastPassFeedItem must return a
     * non-null item whenever the status is FAILURE or a copy happens, because its fields are read
     * in both cases.
     */
    private void handleSuccessfulPostRequest(RespondToOfferResponse data, IFeedCellPostResponseListener responseListener) {
        _postRequestInFlight = false;
        _postResponseStatus = data.getResponseStatus();
        // Update the state of the FastPass item reflecting the success or failure state passed back in the response
        FastPassFeedItem fpfi = data.getFastPassFeedItem();
        // Do not copy the returned item if the post failed while the offer is still active,
        // if a decline succeeded, or if the response status is unknown.
        if ((!(data.getResponseStatus() == RespondToOfferResponse.ResponseStatus.FAILURE && fpfi._offerStatus == OfferStatus.getValue(OfferStatus.ACTIVE)))
                && !(data.getResponseStatus() == RespondToOfferResponse.ResponseStatus.SUCCESS && data.getRequestType() == RequestType.DECLINE)
                && data.getResponseStatus() != RespondToOfferResponse.ResponseStatus.UNKNOWN) {
            // Gathers the declared fields, private ones included, of this class and FeedItem only.
            // Fields declared higher up, in AbstractFeedItem, are never copied.
            ArrayList<Field> fastPassFeedItemFields = new ArrayList<Field>();
            Collections.addAll(fastPassFeedItemFields, FastPassFeedItem.class.getDeclaredFields());
            Collections.addAll(fastPassFeedItemFields, FeedItem.class.getDeclaredFields());

            for (Field f : fastPassFeedItemFields) {
                // Copies only fields that Gson serializes, so local state such as the in-flight
                // flag, the forced-year cache and the hidden flag survives the copy. The new
                // accessible text is also always kept from this item.
                if (f.isAnnotationPresent(SerializedName.class)
                        // Preserve the offered appointment when accepting.
                        && !((f.getName().equals("_offeredAppointment")) && data.getRequestType() == RequestType.ACCEPT)
                        // Preserve the existing appointment CSN of this fast pass item.
                        && !(f.getName().equals("_existingAppointmentCsn"))
                        && !(f.getName().equals("_postResponseStatus"))
                        && !(f.getName().equals("_newAccessibleText"))) {
                    try {
                        f.setAccessible(true);
                        f.set(this, f.get(fpfi));
                    } catch (IllegalAccessException e) {
                        // If one field fails to copy, it is skipped and the loop carries on. The
                        // stack trace is printed only when the application component API exists
                        // and is initialized.
                        IApplicationComponentAPI appCompApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application,
                                IApplicationComponentAPI.class);

                        if (appCompApi != null && appCompApi.isInitialized()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Runs whether or not any fields were copied, and passes the raw response to the listener.
        if (responseListener != null) {
            responseListener.handlePostResponse(data, this);
        }
    }

    public String getDetailsDisplayText() {
        return _detailsDisplayText;
    }

    public String getExistingAccessibleText() {
        return _existingAccessibleText;
    }

    public VisitDisplayDetails getExistingAppointment() {
        return _existingAppointment;
    }

    public String getExistingAppointmentCsn() {
        return _existingAppointmentCsn;
    }

    public String getExistingHeaderDisplayText() {
        return _existingHeaderDisplayText;
    }

    public String getHeaderDisplayText() {
        return _headerDisplayText;
    }

    public String getNewAccessibleText() {
        return _newAccessibleText;
    }

    public String getNewHeaderDisplayText() {
        return _newHeaderDisplayText;
    }

    /**
     * Maps the stored int to the enum on each call. Codes outside 0 to 5, such as 7, give UNKNOWN.
     */
    public OfferStatus getOfferStatus() {
        return OfferStatus.getEnumForValue(_offerStatus);
    }

    public VisitDisplayDetails getOfferedAppointment() {
        return _offeredAppointment;
    }

    public RespondToOfferResponse.ResponseStatus getPostResponseStatus() {
        return _postResponseStatus;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_fast_pass;
    }

    public boolean isPostRequestInFlight() {
        return _postRequestInFlight;
    }

    /**
     * @return true if the offered and existing appointments fall in different years, or if
     * either appointment's date calls for the year to be shown. The result is remembered once true.
     */
    public boolean shouldForceYear() {
        if (_shouldForceYear) {
            return true;
        }

        // If either appointment is null, the result is false and nothing is cached. When the years
        // are equal, StackedDateView.shouldShowYear is asked about each date, with false as its
        // second argument.
        if ((getOfferedAppointment() != null) && (getExistingAppointment() != null)) {
            if(getOfferedAppointment().getYear() != getExistingAppointment().getYear())
            {
                _shouldForceYear = true;
                return true;
            }
            else
            {
                if( StackedDateView.shouldShowYear(getOfferedAppointment().getDate(), false)
                        || StackedDateView.shouldShowYear(getExistingAppointment().getDate(), false))
                {
                    _shouldForceYear = true;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A seam for replacing how the post is sent. respondToOffer falls back to
     * DefaultFastPassDataProvider when none is given.
     */
    public interface IFastPassDataProvider {
        void respondToOffer(PatientContext personContext, String responseUrl, OnWebServiceCompleteListener<RespondToOfferResponse> listener, OnWebServiceErrorListener errorListener);
    }

    public enum OfferStatus {
        UNKNOWN(-1),
        ACTIVE(0),
        ACCEPTED(1),
        DECLINED(2),
        EXPIRED(3),
        UNAVAILABLE(4),
        DELETED(5);

        private final int _value;

        private OfferStatus(int value) {
            _value = value;
        }

        /**
         * Package-private accessor that the success handler uses to compare the returned offer
         * status with ACTIVE.
         */
        static int getValue(OfferStatus OfferStatus) {
            return OfferStatus._value;
        }

        public static OfferStatus getEnumForValue(int number) {
            for (OfferStatus requestType : OfferStatus.values()) {
                if (requestType._value == number)
                    return requestType;
            }
            return UNKNOWN;
        }
    }

    /**
     * Unlike the other enums here, UNKNOWN maps to 0 rather than -1, so both code 0 and any
     * unmatched code give UNKNOWN.
     */
    public enum RequestType {
        UNKNOWN(0),
        ACCEPT(1),
        DECLINE(2);

        private final int _value;

        private RequestType(int value) {
            _value = value;
        }

        public static RequestType getEnumForValue(int number) {
            for (RequestType requestType : RequestType.values()) {
                if (requestType._value == number)
                    return requestType;
            }
            return UNKNOWN;
        }
    }
}
