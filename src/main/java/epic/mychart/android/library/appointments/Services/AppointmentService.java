/*
 * Wraps the appointment web service calls behind static methods. Each loader builds a
 * CustomAsyncTask with an anonymous XmlObjectHandler, picks a service namespace and posts a SOAP
 * body made by one of the private build*Request helpers; the handler then turns the reply into
 * calls on one of the listener interfaces declared at the bottom. The endpoint, namespace and
 * parser depend on feature checks in SessionState, so one public call can take an older or a newer
 * path. Past-visit details chain into fetchAvsPdf, which downloads unviewed AVS PDFs one at a time
 * before the listener hears back. The remaining methods are synchronous helpers that read
 * SessionState flags to decide the cancel, reschedule, wait-list and scheduling options, and the
 * class keeps no state of its own.
 */
package epic.mychart.android.library.appointments.Services;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.appointments.AppointmentRequestFactoryProvider;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AvsPdf;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.PastAppointment;
import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.SelectionState;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.StringValidator;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Service for loading and updating appointment data.
 */
public final class AppointmentService{
    /**
     * Private constructor, because the class only offers static methods and is never instantiated.
     */
    private AppointmentService() {

    }

    /**
     * Load the future appointments of the CurrentUserIndex.
     *
     * @param listener handle the results
     */
    public static void loadFutureAppointments(final FutureAppointmentsListener listener) {
        // Picks one of three wire formats. With H2G_ENABLED the request is posted to the 2017
        // service and the reply arrives as a SelectionState whose content is parsed here.
        // Otherwise a getObjectOf call lets the task parse the body straight into an
        // AppointmentListParser. That call uses the 2014 endpoint when AutoWaitList is available
        // and the 2012 "futureAppointments" endpoint when it is not.
        String methodName = "Visits/FutureAppointments";
        if (SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            CustomAsyncTask.Namespace namespace = CustomAsyncTask.Namespace.MyChart_2017_Service;
            // writeObject receives the SelectionState the task built from the reply, and task
            // failures are forwarded to the listener unchanged.
            CustomAsyncTask<SelectionState> task = new CustomAsyncTask<>(new XmlObjectHandler<SelectionState>() {

                @Override
                public void writeObject(SelectionState state) {
                    handleResponse(state);
                }

                @Override
                public void onFailure(ServerResponse response) {
                    listener.onFailure(response);
                }

                public void handleResponse(SelectionState state) {
                    AppointmentListParser parser = new AppointmentListParser();
                    try {
                        // The SelectionState only wraps the raw XML, so its content is parsed here
                        // under the GetFutureAppointmentsResponse root. The organizations list
                        // handed on with the parser comes from state.getItems().
                        parser.parseXml(XmlUtil.createPullParser(state.getContent()), "GetFutureAppointmentsResponse");
                        listener.onFutureAppointmentsLoaded(parser, state.getItems());
                    } catch (IOException | XmlPullParserException ex) {
                        // A parse error has no server response to report, so the listener gets
                        // null and must cope with it.
                        listener.onFailure(null);
                    }
                }
            });
            task.setNamespace(namespace);
            // Without the UPCOMING_ED_VISITS feature the shorter visit category list is requested;
            // buildFutureAppointmentsRequest shows both lists.
            Boolean shouldUseShortCategory = !SessionState.hasFeatures2019(AuthenticateResponse.Available2019Features.UPCOMING_ED_VISITS);
            try {
                // The response type is set before posting so that the reply reaches writeObject as
                // a SelectionState rather than a plain string.
                task.setResponseType(SelectionState.class);
                // This path asks for external appointments and sends isHelloPatient as false.
                // Building the body can throw IOException, which is reported as a failure that
                // carries the exception.
                task.post(methodName, buildFutureAppointmentsRequest(true, shouldUseShortCategory, false), SessionState.getCurrentUserIndex());
            } catch (IOException ex) {
                listener.onFailure(new ServerResponse(ex));
            }
        } else {
            CustomAsyncTask<AppointmentListParser> task = new CustomAsyncTask<>(new XmlObjectHandler<AppointmentListParser>() {

                @Override
                public void writeObject(AppointmentListParser parser) {
                    handleResponse(parser);
                }

                @Override
                public void onFailure(ServerResponse response) {
                    listener.onFailure(response);
                }

                public void handleResponse(AppointmentListParser parser) {
                    // The older endpoints carry no organization list, so listeners get an empty,
                    // untyped ArrayList here.
                    listener.onFutureAppointmentsLoaded(parser, new ArrayList());
                }
            });

            CustomAsyncTask.Namespace namespace;
            String rootTag;
            // Both branches set the namespace and the root tag together. The 2012 branch also
            // replaces the method name, so the call name and the element the parser looks for both
            // change.
            if (SessionState.hasFeatures2014(AuthenticateResponse.Available2014Features.AutoWaitList)) {
                namespace = CustomAsyncTask.Namespace.MyChart_2014_Service;
                rootTag = "GetFutureAppointmentsResponse";
            } else {
                namespace = CustomAsyncTask.Namespace.MyChart_2012_Service;
                methodName = "futureAppointments";
                rootTag = "AppointmentListResult";
            }
            task.setNamespace(namespace);
            // No arguments are sent (null), and the reply is parsed into an AppointmentListParser
            // rooted at rootTag for the current user index.
            task.getObjectOf(methodName, null, AppointmentListParser.class, rootTag, SessionState.getCurrentUserIndex());
        }
    }

    /**
     * Load the raw future appointments payload of the current user index or the specified one.
     *
     * @param userIndex User index for whom to load future appointments.  Defaults to current user index.
     * @param listener The StringResultListener handling the resulting string
     */
    public static void loadFutureAppointmentsRaw(int userIndex, final StringResultListener listener) {
        // Unlike loadFutureAppointments, this method always uses the 2017 endpoint with no feature
        // check and hands back the unparsed XML.
        CustomAsyncTask.Namespace namespace = CustomAsyncTask.Namespace.MyChart_2017_Service;
        String methodName = "Visits/FutureAppointments";

        CustomAsyncTask<String> task = new CustomAsyncTask<>(new XmlObjectHandler<String>() {

            @Override
            public void writeObject(String xmlPayload) {
                handleResponse(xmlPayload);
            }

            @Override
            public void onFailure(ServerResponse response) {
                // Failures are dropped when the listener is null or when the response reports
                // isSecure(); only other failures reach the listener.
                if (listener != null && !response.isSecure()) {
                    listener.onFailure(response);
                }
            }

            public void handleResponse(String xmlPayload) {
                if (listener != null) {
                    listener.onStringLoaded(xmlPayload);
                }
            }
        });

        // A negative userIndex means the current user. For example, -1 resolves to
        // SessionState.getCurrentUserIndex(), while 0 or more is used as given.
        int index = userIndex >= 0 ? userIndex : SessionState.getCurrentUserIndex();
        task.setNamespace(namespace);
        // Tells the task to skip the request when there is no session instead of running it.
        task.setSkipIfNoSession(true);
        try {
            final Boolean includeExternal = Boolean.FALSE;
            final Boolean useShortCategory = Boolean.TRUE;
            // The request asks for no external appointments and for the short category list
            // "1,2,7,8". useShortCategory is also passed as the isHelloPatient argument, so that
            // element is sent as true.
            task.post(methodName, buildFutureAppointmentsRequest(includeExternal, useShortCategory, useShortCategory), index);
        } catch (IOException ex) {
            if (listener != null) {
                listener.onFailure(new ServerResponse(ex));
            }
        }
    }

    /**
     * Load a page of past appointments.
     *
     * @param dat    the DAT to load from
     * @param listener the handler for the results
     */
    public static void loadPastAppointmentsPage(String dat, final LoadMoreListener listener) {
        // Loads one page through the list endpoint "appointments" with the arguments "past" and
        // the DAT, and parses each "Appointment" element into an Appointment.
        CustomAsyncTask<ServerList> task = new CustomAsyncTask<>(new XmlObjectHandler<ServerList>() {

            @Override
            public void writeObject(ServerList list) {
                handleResponse(list);
            }

            @Override
            public void onFailure(ServerResponse response) {
                listener.onFailure(response);
            }

            public void handleResponse(ServerList list) {
                HashMap<String, String> extraData = list.getExtraData();
                // The next page's DAT comes from the list's extra data under the key
                // "LoadMoreDAT". When there is no extra data, or no such key, the listener
                // receives null for it.
                String loadMoreDat = extraData != null ? extraData.get("LoadMoreDAT") : null;
                listener.onLoadMoreLoaded(list.getItems(), loadMoreDat);
            }
        });


        // The progress display is turned off for this page load.
        task.setShowProgress(false);
        task.getList("appointments", new String[] {"past", dat}, Appointment.class, "Appointment");
    }

    /**
     * Loads past appointments using the service API.
     *
     * @param listener the handler for the results
     */
    public static void loadPastAppointments(List<IncrementalLoadingTracker> trackers, final PastAppointmentsListener listener) {
        // Posts the trackers from the previous page to Visits/PastAppointments and parses the
        // SelectionState content under the GetPastAppointmentsResponse root. The parser's
        // next-appointment map goes back to the listener, and it has the same tracker type that
        // buildPastAppointmentsRequest sends for the following page.
        CustomAsyncTask<SelectionState> task = new CustomAsyncTask<>(new XmlObjectHandler<SelectionState>() {

            @Override
            public void writeObject(SelectionState state) {
                handleResponse(state);
            }

            @Override
            public void onFailure(ServerResponse response) {
                listener.onFailure(response);
            }

            public void handleResponse(SelectionState state) {
                AppointmentListParser parser = new AppointmentListParser();
                try {
                    parser.parseXml(XmlUtil.createPullParser(state.getContent()), "GetPastAppointmentsResponse");
                    listener.onPastAppointmentsLoaded(parser.getAppointments(), parser.getNextAppointmentMap(), state.getItems(), state.hasMore());
                } catch (Exception ex) {
                    listener.onFailure(new ServerResponse(ex));
                }
            }
        });


        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        try {
            task.setShowProgress(false);
            task.setResponseType(SelectionState.class);
            task.post("Visits/PastAppointments", buildPastAppointmentsRequest(trackers), SessionState.getCurrentUserIndex());
        } catch (Exception ex) {
            listener.onFailure(new ServerResponse(ex));
        }
    }

    /**
     * Mark the list of offers as viewed.
     *
     * @param offers the offers that have been viewed
     */
    public static void markOffersAsViewed(List<Offer> offers) {
        // Both success and failure are ignored, so the caller gets no feedback from this request.
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new XmlObjectHandler<String>() {

            @Override
            public void writeObject(String xmlPayload) {
                handleResponse(xmlPayload);
            }

            @Override
            public void onFailure(ServerResponse response) {
            }

            public void handleResponse(String xmlPayload) {
                // The response is not used.
            }
        });
        task.setShowProgress(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        // The builder returns an empty string when building fails, and then nothing is posted. An
        // empty offers list still builds a request with an empty Offers element, and that request
        // is posted.
        String request = buildMarkOffersViewedRequest(offers);
        if (!StringValidator.isEmpty(request)) {
            task.post("Visits/MarkOffersAsViewed", request, SessionState.getCurrentUserIndex());
        }
    }

    /**
     * Mark wait list offers as viewed.
     *
     * @param waitListEntries the wait list entries with viewed offers
     */
    public static void markWaitListOffersAsViewed(List<WaitListEntry> waitListEntries) {
        // Only entries that have a selected offer contribute. For example, three entries of which
        // one has no selection send two OfferKey elements in a single request.
        List<Offer> offers = new ArrayList<>();
        for (WaitListEntry entry : waitListEntries) {
            Offer selectedOffer = entry.getSelectedOffer();
            if (selectedOffer == null) {
                continue;
            }
            offers.add(selectedOffer);
        }
        markOffersAsViewed(offers);
    }

    /**
     * Build a SoapRequest for the MarkOffersViewed request.
     *
     * @param offers the offers that have been viewed
     * @return an XML payload to be posted
     */
    private static String buildMarkOffersViewedRequest(List<Offer> offers) {
        // Each offer becomes an OfferKey made of AppointmentRequestID, offer ID and WaitListCSN,
        // with both IDs taken from the offer's wait list entry. Any exception, including one from
        // a null wait list entry, yields an empty string, which markOffersAsViewed treats as
        // nothing to send.
        SoapRequestBuilder builder;
        try {
            builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2014_Service);
            builder.startRequest();
            builder.openElement("MarkOffersAsViewedRequest");
            builder.openElement("Offers");
            for (Offer offer : offers) {
                builder.openElement("OfferKey");
                builder.addValue("AppointmentRequestID", offer.getWaitListEntry().getAppointmentRequestId());
                builder.addValue("ID", offer.getId());
                builder.addValue("WaitListCSN", offer.getWaitListEntry().getCsn());
                builder.closeElement("OfferKey");
            }
            builder.closeElement("Offers");
            builder.closeElement("MarkOffersAsViewedRequest");
            builder.finish();
        } catch (Exception ex) {
            return "";
        }

        return builder.toString();
    }

    /**
     * Build a SoapRequest for the RespondToOfferRequest
     *
     * @param isAccept true to accept the offer, false to decline the offer
     * @param offer    the offer that is being responded to
     * @return an XML payload specifying that the offer has been accepted/declined
     */
    private static String buildRespondToOfferRequest(boolean isAccept, Offer offer) {
        // Builds the accept or decline body. IsExternal and OrganizationId come from the entry's
        // OrgInfo. The same offer key is written twice: once as the Offer being answered and once
        // under ViewedOffers, the same shape the MarkOffersAsViewed body uses. Any exception
        // returns an empty string, which respondToWaitListOffer reports as a failure with a null
        // response.
        SoapRequestBuilder builder;
        try {
            builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2014_Service);
            builder.startRequest();
            builder.openElement("RespondToOfferRequest");
            builder.addValue("IsAccept", Boolean.toString(isAccept));
            builder.addValue("IsExternal", Boolean.toString(offer.getWaitListEntry().getOrgInfo().isExternal()));
            builder.openElement("Offer");
            builder.addValue("AppointmentRequestID", offer.getWaitListEntry().getAppointmentRequestId());
            builder.addValue("ID", offer.getId());
            builder.addValue("WaitListCSN", offer.getWaitListEntry().getCsn());
            builder.closeElement("Offer");
            builder.addValue("OrganizationId", offer.getWaitListEntry().getOrgInfo().getOrganizationID());
            builder.openElement("ViewedOffers");
            builder.openElement("OfferKey");
            builder.addValue("AppointmentRequestID", offer.getWaitListEntry().getAppointmentRequestId());
            builder.addValue("ID", offer.getId());
            builder.addValue("WaitListCSN", offer.getWaitListEntry().getCsn());
            builder.closeElement("OfferKey");
            builder.closeElement("ViewedOffers");
            builder.closeElement("RespondToOfferRequest");
            builder.finish();
        } catch (Exception ex) {
            return "";
        }
        return builder.toString();
    }

    /**
     * Respond to the appointment offer in the wait list.
     *
     * @param waitListEntry the WaitListEntry that has the offer
     * @param isAccept      true to accept the offer, false to decline the offer
     * @param listener      the handler for the results
     */
    public static void respondToWaitListOffer(final WaitListEntry waitListEntry, boolean isAccept, final OfferResponseListener listener) {
        // Without a selected offer the method returns silently and the listener is never called.
        final Offer offer = waitListEntry.getSelectedOffer();
        if (offer == null) {
            return;
        }

        CustomAsyncTask<String> task = new CustomAsyncTask<>(new XmlObjectHandler<String>() {

            @Override
            public void writeObject(String xmlPayload) {
                handleResponse(xmlPayload);
            }

            @Override
            public void onFailure(ServerResponse response) {
                listener.onFailure(response);
            }

            public void handleResponse(String xmlPayload) {
                // A null result from parseSingle means the reply gave no RespondToOfferResponse,
                // and that case goes to onFailure with no server response.
                RespondToOfferResponse response = (RespondToOfferResponse) XmlUtil.parseSingle(xmlPayload, "RespondToOfferResponse", RespondToOfferResponse.class);
                if (response == null) {
                    listener.onFailure(null);
                    return;
                }

                listener.onOfferResponded(response);
            }
        });

        // A progress indicator is shown for this request, unlike the quiet background calls in
        // this class.
        task.setShowProgress(true);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        String request = buildRespondToOfferRequest(isAccept, offer);
        if (!StringValidator.isEmpty(request)) {
            task.post("Visits/RespondToOffer", request, SessionState.getCurrentUserIndex());
        } else {
            listener.onFailure(null);
        }
    }

    /**
     * Add or remove an existing appointment from the wait list.
     *
     * @param appt     the appointment to add or remove
     * @param action   to take
     * @param listener handles response
     */
    public static void updateWaitListEntry(final Appointment appt,
                                           final WaitListUpdateAction action,
                                           final WaitListUpdateListener listener) {
        // ADD and REMOVE report failure through different listener methods: onUpdateFailed for ADD
        // and onFailure for REMOVE. Every failure path in this method repeats that split.
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new XmlObjectHandler<String>() {

            @Override
            public void writeObject(String xml) {
                handleResponse(xml);
            }

            @Override
            public void onFailure(ServerResponse response) {
                switch (action) {
                    case ADD:
                        listener.onUpdateFailed(response);
                        break;
                    case REMOVE:
                        listener.onFailure(response);
                        break;
                    default:
                        break;
                }
            }

            public void handleResponse(String xml) {
                // Both actions use one endpoint, so both replies are parsed under the
                // AddAppointmentToWaitListResponse root.
                AutoWaitListResponse response = new AutoWaitListResponse();
                try {
                    response.parseXml(XmlUtil.createPullParser(xml), "AddAppointmentToWaitListResponse");
                } catch (XmlPullParserException | IOException e) {
                    switch (action) {
                        case ADD:
                            listener.onUpdateFailed(null);
                            break;
                        case REMOVE:
                            listener.onFailure(null);
                            break;
                        default:
                            break;
                    }
                }
                // The outcome comes from isSuccess(). For ADD, success calls onAdded; for REMOVE,
                // success calls onRemoved. Otherwise the action's failure callback is called with
                // null.
                boolean didSucceed = response.isSuccess();

                switch (action) {
                    case ADD:
                        if (didSucceed) {
                            listener.onAdded();
                        } else {
                            listener.onUpdateFailed(null);
                        }
                        break;
                    case REMOVE:
                        if (didSucceed) {
                            listener.onRemoved();
                        } else {
                            listener.onFailure(null);
                        }
                        break;
                    default:
                        break;
                }

            }
        });

        // The request identifies the appointment by CSN and puts the action's number in AddRemove
        // (1 for ADD, 2 for REMOVE). It also sends whether the appointment is external and its
        // primary organization ID, so getPrimaryOrganizationInfo() must not return null.
        task.setShowProgress(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        try {
            SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2014_Service);
            builder.startRequest();
            builder.openElement("AddAppointmentToWaitListRequest");
            builder.addValue("CSN", appt.getCsn());
            builder.addValue("AddRemove", String.valueOf(action.getValue()));
            builder.addValue("IsExternal", Boolean.toString(appt.isExternalOrganization()));
            builder.addValue("OrgID", appt.getPrimaryOrganizationInfo().getOrganizationID());
            builder.closeElement("AddAppointmentToWaitListRequest");
            builder.finish();
            task.post("Visits/AddAppointmentToWaitList", builder.toString(), SessionState.getCurrentUserIndex());
        } catch (Exception ex) {
            // Building or posting failed before any reply arrived, so the exception is wrapped in
            // a ServerResponse and routed by action as above.
            switch (action) {
                case ADD:
                    listener.onUpdateFailed(new ServerResponse(ex));
                    break;
                case REMOVE:
                    listener.onFailure(new ServerResponse(ex));
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Build the SOAP request for the GetFutureAppointmentsRequest
     *
     * @return A string containing the SOAP request XML
     * @throws IOException
     */
    private static String buildFutureAppointmentsRequest(Boolean showExternalAppts, Boolean shouldUseShortCategory, Boolean isHelloPatient) throws IOException {
        // The three flags are Boolean objects turned into text with toString, so a null argument
        // would throw NullPointerException rather than IOException. Every caller in this class
        // passes non-null values.
        SoapRequestBuilder requestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2017_Service);
        requestBuilder.startRequest();
        requestBuilder.openElement("GetFutureAppointmentsRequest");
        requestBuilder.addValue("showExternal", showExternalAppts.toString());
        // When shouldUseShortCategory is false the list is "1,2,7,8,9"; when it is true the list
        // is "1,2,7,8", the same list without the final 9.
        String visitCategoryList = !shouldUseShortCategory ? "1,2,7,8,9" : "1,2,7,8";
        requestBuilder.addValue("visitCategoryList", visitCategoryList);
        // groupPanels is always sent as "1", whatever the arguments are.
        requestBuilder.addValue("groupPanels", "1");
        requestBuilder.addValue("isHelloPatient", isHelloPatient.toString());
        requestBuilder.closeElement("GetFutureAppointmentsRequest");
        requestBuilder.finish();
        return requestBuilder.toString();
    }

    /**
     * Build the SOAP request for the ConfirmAppointmentRequest
     *
     * @return A string containing the SOAP request XML
     * @throws IOException
     */
    private static String buildConfirmAppointmentRequest(Appointment appt) throws IOException {
        // Uses the 2019 namespace, the same one confirmAppointmentByCsn posts to. Csn and Dat are
        // written only when they are not blank, while IsExternal and OrgID are always written, so
        // getPrimaryOrganizationInfo() must not return null.
        SoapRequestBuilder requestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2019_Service);
        requestBuilder.startRequest();
        requestBuilder.openElement("ConfirmAppointmentRequest");
        if(!StringUtils.isBlank(appt.getCsn())) {
            requestBuilder.addValue("Csn", appt.getCsn());
        }
        // An appointment with component appointments sends ShouldConfirmRelatedAppointments as
        // true, asking for its related appointments to be confirmed as well.
        Boolean isPanel = appt.hasComponentAppointments();
        requestBuilder.addValue("ShouldConfirmRelatedAppointments", isPanel.toString());
        requestBuilder.addValue("IsExternal", Boolean.toString(appt.isExternalOrganization()));
        requestBuilder.addValue("OrgID", appt.getPrimaryOrganizationInfo().getOrganizationID());
        if(!StringUtils.isBlank(appt.getAppointmentKey())) {
            requestBuilder.addValue("Dat", appt.getAppointmentKey());
        }
        requestBuilder.closeElement("ConfirmAppointmentRequest");
        requestBuilder.finish();
        return requestBuilder.toString();
    }

    /**
     * Build the SOAP request for the GetFutureAppointmentDetailsRequest
     *
     * @param orgInfo Which OrganizationInfo to lookup appointment details for. null to lookup in the current organization.
     * @throws IOException
     */
    private static String buildFutureAppointmentDetailsRequest(String appointmentCsn, boolean isCsnEncrypted, OrganizationInfo orgInfo) throws IOException {
        // A null orgInfo is replaced with a new OrganizationInfo, so IsExternal and OrgID take
        // that object's default values instead of throwing.
        if (orgInfo == null) {
            orgInfo = new OrganizationInfo();
        }
        SoapRequestBuilder requestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2014_Service);
        requestBuilder.startRequest();
        requestBuilder.openElement("GetFutureAppointmentDetailsRequest");
        // A null CSN is sent as an empty string rather than causing a failure.
        requestBuilder.addValue("CSN", appointmentCsn == null ? "" : appointmentCsn);
        requestBuilder.addValue("IsCSNEncrypted", Boolean.toString(isCsnEncrypted));
        requestBuilder.addValue("IsExternal", Boolean.toString(orgInfo.isExternal()));
        requestBuilder.addValue("OrgID", orgInfo.getOrganizationID());
        requestBuilder.addValue("GroupPanels", "1");
        // GroupPanels and CanReceiveWaitListOffers are always sent as "1".
        requestBuilder.addValue("CanReceiveWaitListOffers", "1");
        requestBuilder.closeElement("GetFutureAppointmentDetailsRequest");
        requestBuilder.finish();
        return requestBuilder.toString();
    }

    /**
     * Build the SOAP request for the GetPastAppointmentDetailsRequest
     *
     * @param dat            which appointment to get details for
     * @param csn            Encounter CSN
     * @param orgInfo        organization of the appointment, or null
     * @param orgIdLegacy    external organization ID used when orgInfo is null
     * @throws IOException
     */
    private static String buildPastAppointmentDetailsRequest(String dat, String csn, @Nullable OrganizationInfo orgInfo,
                                                             @Nullable String orgIdLegacy) throws IOException {
        // The organization fields take one of three forms. They come from orgInfo when it is
        // present; otherwise, when orgIdLegacy is not blank, IsExternal is true and OrgID is
        // orgIdLegacy; otherwise IsExternal is false and OrgID is null. For example, orgInfo null
        // and orgIdLegacy "A1" send IsExternal true and OrgID "A1".
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2017_Service);
        builder.startRequest();

        builder.openElement("GetPastAppointmentDetailsRequest");
        builder.addValue("DAT", dat);
        if (orgInfo != null) {
            builder.addValue("IsExternal", Boolean.toString(orgInfo.isExternal()));
            builder.addValue("OrgID", orgInfo.getOrganizationID());
        } else if (!StringUtils.isBlank(orgIdLegacy)) {
            builder.addValue("IsExternal", Boolean.toString(true));
            builder.addValue("OrgID", orgIdLegacy);
        } else {
            builder.addValue("IsExternal", Boolean.toString(false));
            builder.addValue("OrgID", null);
        }
        builder.addValue("CSN", csn);
        // Asks the server for blob resource tickets; fetchAvsPdf later downloads each AVS PDF
        // using the ticket stored on that PDF.
        builder.addValue("UseBlobResourceTicket", Boolean.toString(true));
        builder.closeElement("GetPastAppointmentDetailsRequest");

        builder.finish();
        return builder.toString();
    }

    /**
     * Build the SOAP request for the GetPastAppointmentsRequest
     *
     * @param trackers the list of IncrementalLoadingTracker's to pass into the request
     *
     * @throws IOException
     */
    private static String buildPastAppointmentsRequest(List<IncrementalLoadingTracker> trackers) throws IOException {
        // External appointments are always requested. Admissions are hidden unless the
        // PAST_ADMISSIONS feature is present.
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2017_Service);
        builder.startRequest();

        builder.openElement("GetPastAppointmentsRequest");
        builder.addValue("showExternal", Boolean.toString(true));
        builder.addValue("hideAdmissions", Boolean.toString(!SessionState.hasFeatures2019(AuthenticateResponse.Available2019Features.PAST_ADMISSIONS)));

        // The nextAppointmentMap element is always written, and a null trackers list leaves it
        // empty.
        builder.openElement("nextAppointmentMap");
        if (trackers != null) {
            // Each tracker is copied field by field: its organization's ID, name and external
            // flag, then the primary and secondary next item IDs with their done flags.
            for (IncrementalLoadingTracker tracker : trackers) {
                builder.openElement("IncrementalLoadingTracker");
                builder.openElement("Organization");
                builder.addValue("OrganizationID", tracker.getOrganization().getOrganizationID());
                builder.addValue("OrganizationName", tracker.getOrganization().getOrganizationName());
                builder.addValue("IsExternal", Boolean.toString(tracker.getOrganization().isExternal()));
                builder.closeElement("Organization");
                builder.addValue("NextItemID", tracker.getNextItemId());
                builder.addValue("Done", Boolean.toString(tracker.isDone()));
                builder.addValue("SecondaryNextItemID", tracker.getSecondaryNextItemId());
                builder.addValue("SecondaryDone", Boolean.toString(tracker.isSecondaryDone()));
                builder.closeElement("IncrementalLoadingTracker");
            }
        }
        builder.closeElement("nextAppointmentMap");
        // loadCachedH2GData is always sent as true.
        builder.addValue("loadCachedH2GData", Boolean.toString(true));
        builder.closeElement("GetPastAppointmentsRequest");

        builder.finish();
        return builder.toString();
    }

    /**
     * Confirm the appointment.
     *
     * @param appt     The appointment to confirm.
     * @param listener handles response
     */
    public static void confirmAppointment(Appointment appt, final ConfirmAppointmentListener listener) {
        // With PANEL_APPOINTMENTS the confirmation is posted by CSN; without it, the older
        // endpoint is called with the appointment key. On the older path a blank key means nothing
        // is sent and the listener is never called.
        if (SessionState.hasFeatures2019(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS)) {
            confirmAppointmentByCsn(appt, listener);
        } else {
            if (!StringUtils.isBlank(appt.getAppointmentKey())) {
                confirmAppointmentByDat(appt.getAppointmentKey(), listener);
            }
        }
    }

    /**
     * Confirm the appointment using the dat field associated with the appointment
     *
     * @param dat      The dat field associated with the given appointment
     * @param listener handles response
     */
    private static void confirmAppointmentByDat(String dat, final ConfirmAppointmentListener listener) {
        // The DAT is the only argument to the older confirmAppointment call. Any successful reply
        // counts as confirmed without its body being read.
        String[] args = new String[] {dat};

        CustomAsyncTask<String> task = new CustomAsyncTask<>(new XmlObjectHandler<String>() {

            @Override
            public void writeObject(String xml) {
                handleResponse(xml);
            }

            @Override
            public void onFailure(ServerResponse response) {
                listener.onConfirmFailed(response);
            }

            public void handleResponse(String xml) {
                listener.onConfirmed();
            }
        });
        task.getObject("confirmAppointment", args);
    }

    /**
     * Confirm the appointment using the csn field associated with the appointment
     *
     * @param appt     The appointment to confirm
     * @param listener handles response
     */
    private static void confirmAppointmentByCsn(Appointment appt, final ConfirmAppointmentListener listener) {
        // A blank CSN makes the method return at once without calling the listener.
        if(StringUtils.isBlank(appt.getCsn())) {
            return;
        }

        CustomAsyncTask<String> task = new CustomAsyncTask<>(new XmlObjectHandler<String>() {

            @Override
            public void writeObject(String xml) {
                handleResponse(xml);
            }

            @Override
            public void onFailure(ServerResponse response) {
                listener.onConfirmFailed(response);
            }

            public void handleResponse(String xmlPayload) {
                ConfirmAppointmentResponse response = (ConfirmAppointmentResponse) XmlUtil.parseSingle(xmlPayload, "ConfirmAppointmentResponse", ConfirmAppointmentResponse.class);
                // Confirmation counts only if the reply parses and reports success; in every other
                // case onConfirmFailed receives null.
                if (response == null || !response.isSuccess()) {
                    listener.onConfirmFailed(null);
                    return;
                }
                listener.onConfirmed();
            }
        });

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
        try {
            String request = buildConfirmAppointmentRequest(appt);
            // An empty body is not posted, and the listener is not told.
            if (!StringValidator.isEmpty(request)) {
                task.post("confirmAppointment", request, SessionState.getCurrentUserIndex());
            }
        } catch (IOException ex) {
            listener.onConfirmFailed(null);
        }
    }

    /**
     * Wait-list support is on when either the AUTOWAITLIST flag or the APPTREVIEW flag is set.
     */
    public static boolean isAutoWaitListEnabled() {
        return SessionState.hasFlag("AUTOWAITLIST") || SessionState.hasFlag("APPTREVIEW");
    }

    /**
     * True when any one of the RECENTAPPTS, RECENTVISITS or ADMISSIONS flags is set.
     */
    public static boolean isRecentAppointmentsEnabled() {
        return (SessionState.hasFlag("RECENTAPPTS") || SessionState.hasFlag("RECENTVISITS") || SessionState.hasFlag("ADMISSIONS"));
    }

    /**
     * Automatically download any unviewed AVS PDF for this appointment
     *
     * @param appt     The appointment to check and download AVS PDF for
     * @param listener Called when the download is complete. Pass on this listener.
     */
    public static void fetchAvsPdf(final PastAppointment appt,
                                   final OrganizationInfo orgInfo,
                                   final String orgIdLegacy,
                                   final PastAppointmentDetailsListener listener) {
        // A null PDF list goes straight to the listener with the appointment unchanged.
        if (appt.getAvsPdfs() == null) {
            listener.onPastAppointmentLoaded(appt);
            return;
        }

        // Scans the PDFs in order and skips those that already hold bytes, those already viewed,
        // and those without a ticket. It starts a download for the first PDF left and returns. The
        // download callbacks call this method again, and once a pass finds nothing left to
        // download the listener receives the appointment.
        for (AvsPdf pdf : appt.getAvsPdfs()) {
            if (pdf.getFileBlob() != null && pdf.getFileBlob().length > 0) {
                continue; // already downloaded
            } else if (pdf.isViewed()) {
                continue; // viewed but not downloaded. So can't download.
            } else {
                if (StringUtils.isBlank(pdf.getBlobResourceTicket())) {
                    continue;
                }
                // Only one download runs at a time; returning here stops the scan until a callback
                // calls fetchAvsPdf again.
                downloadAvsPdf(pdf, appt, orgInfo, orgIdLegacy, listener);
                return;
            }
        }
        listener.onPastAppointmentLoaded(appt);
    }

    private static void downloadAvsPdf(final AvsPdf pdf,
                                       final PastAppointment appt,
                                       final OrganizationInfo orgInfo,
                                       final String orgIdLegacy, final PastAppointmentDetailsListener listener) {
        // The legacy organization ID wins; next comes the ID of an external orgInfo; otherwise the
        // value is null. For example, a blank orgIdLegacy and an external orgInfo with ID "B2"
        // give "B2", while an orgInfo that is not external gives null.
        String orgId = !StringUtils.isBlank(orgIdLegacy) ? orgIdLegacy : orgInfo != null && orgInfo.isExternal() ? orgInfo.getOrganizationID() : null;
        // Marking the PDF viewed before downloading makes the next fetchAvsPdf pass skip it
        // whether the download succeeds, fails or never starts. Each pass therefore removes one
        // PDF from the candidates, and the recursion ends.
        pdf.markViewed();

        // Download the AVS PDF in the background.
        IApplicationComponentAPI appComponentApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Without the application component API nothing can be downloaded, so the scan moves on;
        // this PDF is already marked viewed and will be skipped.
        if (appComponentApi == null) {
            fetchAvsPdf(appt, orgInfo, orgIdLegacy, listener);
            return;
        }
        UserContext userContext = appComponentApi.getUserContext();
        // The ticket and the organization ID select the blob. On success the bytes are stored and
        // the scan continues; on error the scan continues without them.
        GeneratedBlobResourceWebServiceAPI.getInstance().buildBlobResourceServiceForUser(userContext, pdf.getBlobResourceTicket(), orgId)
                .onSuccess(bs -> onAvsPdfDownloaded(pdf, appt, orgInfo, orgIdLegacy, listener, bs))
                .onError((f) -> onAvsPdfDownloadFailed(appt, orgInfo, orgIdLegacy, listener, f))
                .run();
    }

    /**
     * Loads the appointment request data for the current patient.
     * @param listener notified when the request completes
     */
    public static void loadPatientContextData(OnWebServiceCompleteListener listener) {
        // Returns quietly, without calling the listener, when the application API or the patient
        // context is missing.
        IApplicationComponentAPI appComponentApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appComponentApi == null) {
            return;
        }
        PatientContext patientContext = appComponentApi.getPatientContext();
        if (patientContext == null) {
            return;
        }

        // Creates the appointment request loader for this patient and runs it, with the listener
        // as its success callback.
        AppointmentRequestFactoryProvider.getInstance().create(patientContext).onSuccess(listener).run();
    }

    /**
     * Get the availability of canceling/rescheduling an appointment
     * @param appt Appointment to check
     * @return The cancel/reschedule availability of an appointment
     */
    public static CancelRescheduleAvailability getCancelRescheduleAvailability(Appointment appt) {
        // Combines the two checks. For example, an appointment that can be rescheduled but not
        // cancelled gives RESCHEDULE, and one that allows neither gives NONE.
        boolean isReschedulable = canReschedule(appt);
        boolean isCancellable = hasCancellationOption(appt);

        if (isReschedulable && isCancellable) {
            return CancelRescheduleAvailability.CANCEL_RESCHEDULE;
        } else if (isReschedulable) {
            return CancelRescheduleAvailability.RESCHEDULE;
        } else if (isCancellable) {
            return CancelRescheduleAvailability.CANCEL;
        }

        return CancelRescheduleAvailability.NONE;
    }

    /**
     * The order of checks matters. A cancel request already sent wins over everything and gives
     * NONE. Otherwise cancelling in the app is blocked unless provider photos are enabled and
     * either the appointment is internal or XORG_TELEHEALTH is on; when it is blocked, a provider
     * display name still allows CALL. If it is not blocked, the checks try DIRECT, then REQUEST,
     * then CALL, and fall back to NONE.
     */
    public static AppointmentCancellationType getCancellationType(Appointment appt) {
        boolean apptHasProviderName = appt.hasDisplayName();
        boolean providerPhotosEnabled = SessionState.hasProviderPhotos();
        boolean providerTelehealthXorgEnabled = SessionState.hasFeatures2018(AuthenticateResponse.Available2018Features.XORG_TELEHEALTH);
        // Example: photos on, an external appointment and XORG_TELEHEALTH off give !(true &&
        // (false || false)), which is true, so only CALL or NONE is possible.
        boolean cancellationNotAllowed = !(providerPhotosEnabled && (providerTelehealthXorgEnabled || !appt.isExternalOrganization()));
        if (appt.isCancelRequestSent()) {
            return AppointmentCancellationType.NONE;
        }
        if (cancellationNotAllowed) {
            if (apptHasProviderName) {
                return AppointmentCancellationType.CALL;
            } else {
                return AppointmentCancellationType.NONE;
            }
        } else if (appt.canCancelDirect()) {
            return AppointmentCancellationType.DIRECT;
        } else if (appt.canCancel()) {
            return AppointmentCancellationType.REQUEST;
        } else if (apptHasProviderName) {
            return AppointmentCancellationType.CALL;
        }
        return AppointmentCancellationType.NONE;
    }

    /**
     * Returns now plus seven days, moved to the last hour and minute of that day. Seconds and
     * milliseconds keep their current values: called at 10:15:30 on the 3rd, it returns 23:59:30
     * on the 10th.
     */
    public static Date getLatestSchedulableDate() {
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.DATE, 7);
        latest.set(Calendar.HOUR_OF_DAY, latest.getActualMaximum(Calendar.HOUR_OF_DAY));
        latest.set(Calendar.MINUTE, latest.getActualMaximum(Calendar.MINUTE));

        return latest.getTime();
    }

    /**
     * Download the PastAppointmentDetails
     *
     * @param dat      which appointment to get details for
     * @param csn Encounter CSN
     * @param orgInfo     organization of the appointment, or null
     * @param orgIdLegacy external organization ID used when orgInfo is null
     * @param listener    handles the PastAppointmentDetailsResponse
     */
    public static void fetchPastAppointmentDetails(String dat,
                                                   String csn,
                                                   @Nullable final OrganizationInfo orgInfo,
                                                   @Nullable final String orgIdLegacy,
                                                   final PastAppointmentDetailsListener listener) {
        // With H2G_ENABLED the details come from the 2017 endpoint and pass through fetchAvsPdf
        // before the listener hears back. Otherwise the older "encounter" call returns a
        // PastAppointment directly, with no PDF download.
        if (SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            CustomAsyncTask<SelectionState> task = new CustomAsyncTask<>(new XmlObjectHandler<SelectionState>() {

                @Override
                public void writeObject(SelectionState object) throws IOException, XmlPullParserException {
                    handleResponse(object);
                }

                public void handleResponse(SelectionState state) throws IOException, XmlPullParserException {
                    PastAppointment appointment = new PastAppointment();
                    // Parse errors are thrown out of writeObject rather than reported to the
                    // listener here, so CustomAsyncTask decides how they surface.
                    appointment.parseXml(XmlUtil.createPullParser(state.getContent()), "GetPastAppointmentDetailsResponse");
                    // A non-empty legacy organization ID replaces the primary organization's ID on
                    // the parsed appointment, when that appointment has a primary organization.
                    if (!StringValidator.isEmpty(orgIdLegacy)) {
                        if (appointment.getPrimaryOrganizationInfo() != null) {
                            appointment.getPrimaryOrganizationInfo().setOrganizationID(orgIdLegacy);
                        }
                    }
                    fetchAvsPdf(appointment, orgInfo, orgIdLegacy, listener);
                }

                @Override
                public void onFailure(ServerResponse response) {
                    listener.onFailure(response);
                }
            });

            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            try {
                task.setResponseType(SelectionState.class);
                task.post("Visits/PastAppointmentDetails", buildPastAppointmentDetailsRequest(dat, csn, orgInfo, orgIdLegacy), SessionState
                        .getCurrentUserIndex());
            } catch (IOException ex) {
                listener.onFailure(new ServerResponse(ex));
            }
        } else {
            String legacyMethodName = "encounter";
            CustomAsyncTask<PastAppointment> task = new CustomAsyncTask<>(new XmlObjectHandler<PastAppointment>() {

                @Override
                public void writeObject(PastAppointment object) {
                    handleResponse(object);
                }

                @Override
                public void onFailure(ServerResponse response) {
                    listener.onFailure(response);
                }

                public void handleResponse(PastAppointment appointment) {
                    listener.onPastAppointmentLoaded(appointment);
                }
            });

            // The DAT is the single argument, and the reply is parsed from its "Encounter"
            // element.
            task.getObjectOf(legacyMethodName, new String[] {dat}, PastAppointment.class, "Encounter");
        }
    }

    /**
     * Load the visit guide for the patient
     *
     * @param listener handles the visit guide or the failure
     */
    public static void fetchVisitGuide(final VisitGuideListener listener) {
        // Fetches the guide from the 2017 "visits/guide" endpoint and asks for a blob ticket. The
        // guide data then arrives either inline in the reply or through a second download that
        // uses the ticket.
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new XmlObjectHandler<String>() {
            // Stores the downloaded bytes on the response, so listeners read the guide through
            // getData() exactly as they would read inline data.
            private void onBlobLoaded(final GetVisitGuideResponse response, final VisitGuideListener listener, byte[] bytes) {
                response.setData(bytes);
                listener.onVisitGuideLoaded(response);
            }

            // Download errors reach the listener as a failure with no server response; the
            // exception itself is not passed on.
            private void onBlobFailed(final VisitGuideListener listener, WebServiceFailedException e) {
                listener.onVisitGuideFailed(null);
            }

            @Override
            public void writeObject(String object) {
                handleResponse(object);
            }

            @Override
            public void onFailure(ServerResponse response) {
                listener.onVisitGuideFailed(response);
            }

            public void handleResponse(String object) {
                // A reply that yields no GetVisitGuideResponse is reported as a failure with a
                // null response.
                final GetVisitGuideResponse response = (GetVisitGuideResponse) XmlUtil.parseSingle(object, "GetPatientVisitGuideResponse", GetVisitGuideResponse.class);
                if (response == null) {
                    listener.onVisitGuideFailed(null);
                    return;
                }
                // Inline data wins over the blob ticket.
                if (response.getData() != null && response.getData().length > 0) {
                    // Visit guide data has already been set.
                    listener.onVisitGuideLoaded(response);
                } else if (!StringUtils.isBlank(response.getBlobResourceTicket())) {
                    // Blob was requested instead. Need to load blob using ticket.
                    IApplicationComponentAPI appComponentApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                    // The blob download needs the user context from the application API; without
                    // that API the guide is reported as failed. No organization ID is passed for
                    // this download.
                    if (appComponentApi != null) {
                        UserContext userContext = appComponentApi.getUserContext();
                        GeneratedBlobResourceWebServiceAPI.getInstance().buildBlobResourceServiceForUser(userContext, response.getBlobResourceTicket(), null)
                                .onSuccess(bs -> onBlobLoaded(response, listener, bs))
                                .onError((f) -> onBlobFailed(listener, f))
                                .run();
                    } else {
                        listener.onVisitGuideFailed(null);
                    }
                } else { // Expecting visit guide or blob, but neither is showing up. But there was no error.
                    listener.onVisitGuideLoaded(response);
                }
            }
        });

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        task.getObject("visits/guide?useBlobResourceTicket=true", SessionState.getCurrentUserIndex());
    }

    /**
     * Determine the type of scheduling service this user has
     *
     * @return Native, if this user can view schedulable providers and available appointment times natively from the app. Web, if this user
     * can schedule from the web. Unallowed, if they cannot do either.
     */
    public static SchedulingType getSchedulingType() {

        // Native scheduling wins when both kinds are enabled, because MOBSCHED is checked before
        // the web flags.
        if (isNativeSchedulingEnabled()) {
            return SchedulingType.NATIVE;
        }
        if (isWebSchedulingEnabled()) {
            return SchedulingType.WEB;
        }

        return SchedulingType.UNALLOWED;
    }

    /**
     * Get a time zone name, respecting daylight savings time
     *
     * @param timeZone time zone to format. Local device time zone is used if null
     * @param date     date used to decide whether daylight savings time applies
     */
    public static String formatTimeZoneName(TimeZone timeZone, Date date) {
        // A null time zone falls back to the device default.
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }

        // Daylight time applies only if the zone observes it and the date falls within it, so a
        // zone without daylight time always gets its standard short name.
        boolean inDaylightSavings = timeZone.useDaylightTime() && timeZone.inDaylightTime(date);
        // The short name is localized with the locale from LocaleUtil.getFormatterJavaLocale().
        Locale locale = LocaleUtil.getFormatterJavaLocale();

        String timeZoneDisplayName = timeZone.getDisplayName(inDaylightSavings, TimeZone.SHORT, locale);
        return timeZoneDisplayName;
    }

    /**
     * Determine if the passed in appointment is cancellable.
     *
     * @param appt The appointment to check
     * @return True if it is cancellable, False otherwise.
     */
    public static boolean hasCancellationOption(Appointment appt) {
        // Any type other than NONE counts, so an appointment whose only option is CALL also counts
        // as cancellable.
        return getCancellationType(appt) != AppointmentCancellationType.NONE;
    }

    /**
     * Determine if the passed in appointment can be rescheduled.
     *
     * @param appt the appointment to check
     * @return True if it can be rescheduled, False otherwise.
     */
    private static boolean canReschedule(Appointment appt) {
        // Each check can veto rescheduling, in this order: a pending cancel request, a missing
        // RESCHEDULEAPPT flag, no mobile-optimized web, component appointments, or an external
        // appointment without H2G actions. Only after all of them pass does the appointment's own
        // canReschedule() decide.
        if (appt.isCancelRequestSent()) {
            return false;
        }

        if (!SessionState.hasFlag("RESCHEDULEAPPT")) {
            return false;
        }

        if (!LoginTokenHelper.isMobileOptimizedWebAvailable()) {
            return false;
        }

        if (appt.hasComponentAppointments()) {
            return false;
        }

        if (appt.isExternalOrganization() && !SessionState.hasH2GActions()) {
            return false;
        }

        return appt.canReschedule();
    }

    /**
     * Native scheduling depends only on the MOBSCHED flag.
     */
    private static boolean isNativeSchedulingEnabled() {
        return SessionState.hasFlag("MOBSCHED");
    }

    /**
     * Determine whether or not scheduling is enabled.
     *
     * @return True if the user is currently allowed to schedule with some organization through MyChart. False otherwise.
     */
    public static boolean isSchedulingEnabled() {
        // True if either kind of scheduling is available; getSchedulingType decides which one is
        // preferred.
        return isWebSchedulingEnabled() || isNativeSchedulingEnabled();
    }

    /**
     * Determine if this user can schedule from the web.
     *
     * @return True if this user is allowed to schedule from the web, False otherwise.
     */
    public static boolean isWebSchedulingEnabled() {
        // Any one of the three scheduling flags is needed, and mobile-optimized web must also be
        // available.
        return (SessionState.hasFlag("APPTSCHEDULE") ||
                SessionState.hasFlag("MAKEAPPT") ||
                SessionState.hasFlag("TKTSCHED")) &&
                LoginTokenHelper.isMobileOptimizedWebAvailable();
    }

    /**
     * Keeps the bytes on the PDF, then runs the scan again to look for further unviewed PDFs.
     */
    private static void onAvsPdfDownloaded(AvsPdf pdf, PastAppointment appt, OrganizationInfo orgInfo,
                                           String orgIdLegacy, PastAppointmentDetailsListener listener, byte[] bytes) {
        pdf.setFileBlob(bytes);
        fetchAvsPdf(appt, orgInfo, orgIdLegacy, listener); // check for more
    }

    /**
     * The error is ignored. The PDF was marked viewed before its download started, so the next
     * scan moves past it.
     */
    private static void onAvsPdfDownloadFailed(PastAppointment appt, OrganizationInfo orgInfo, String orgIdLegacy, PastAppointmentDetailsListener listener, WebServiceFailedException e) {
        fetchAvsPdf(appt, orgInfo, orgIdLegacy, listener); // check for more
    }

    /**
     * Fetch appointment details for a given appointment in the organization specified.
     *
     * @param appointmentCsn The CSN for this appointment
     * @param orgInfo        The organization to lookup the appointment in. null to lookup in the current organization.
     */
    public static void fetchAppointmentDetails(final String appointmentCsn, boolean isCsnEncrypted, int userIndex, final OrganizationInfo orgInfo, final AppointmentDetailsListener listener) {
        // Posts to Visits/FutureAppointmentDetails and parses the SelectionState content under the
        // "Appointment" root.
        CustomAsyncTask<SelectionState> task = new CustomAsyncTask<>(new XmlObjectHandler<SelectionState>() {

            @Override
            public void writeObject(SelectionState object) {
                handleResponse(object);
            }

            @Override
            public void onFailure(ServerResponse response) {
                listener.onFailure(response);
            }

            public void handleResponse(SelectionState state) {
                Appointment appointment = new Appointment();
                try {
                    appointment.parseXml(XmlUtil.createPullParser(state.getContent()), "Appointment");

                    listener.onAppointmentLoaded(appointment);
                } catch (XmlPullParserException | IOException ex) {
                    listener.onFailure(null);
                }
            }
        });

        // The 2014 namespace is used only when neither APPOINTMENT_FDI_LINKS nor H2G_ENABLED is
        // present; either feature selects the 2017 namespace.
        if (!SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.APPOINTMENT_FDI_LINKS) && !SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        }
        else {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        }

        // A negative userIndex means the current user, and any other value is used as given.
        final int index = ((userIndex < 0) ? SessionState.getCurrentUserIndex() : userIndex);

        try {
            task.setResponseType(SelectionState.class);
            task.post("Visits/FutureAppointmentDetails", buildFutureAppointmentDetailsRequest(appointmentCsn, isCsnEncrypted, orgInfo), index);
        } catch (IOException ex) {
            listener.onFailure(new ServerResponse(ex));
        }
    }

    /**
     * Passes -1 as the user index, so the details load for the current user.
     */
    public static void fetchAppointmentDetailsDefault(final String appointmentCsn, boolean isCsnEncrypted ,final OrganizationInfo orgInfo, final AppointmentDetailsListener listener) {
        fetchAppointmentDetails(appointmentCsn, isCsnEncrypted, -1, orgInfo, listener);
    }

    /**
     * The methods by which an appointment can be cancelled
     */
    public enum AppointmentCancellationType {
        /**
         * Direct cancel through MyChart.
         */
        DIRECT,
        /**
         * Sending a cancel request through MyChart.
         */
        REQUEST,
        /**
         * Calling to cancel.
         */
        CALL,
        /**
         * Cannot cancel.
         */
        NONE
    }

    /**
     * Cancel or reschedule, or both, of an appointment are allowed.
     */
    public enum CancelRescheduleAvailability {
        /**
         * Cancel is allowed
         */
        CANCEL,
        /**
         * Reschedule is allowed
         */
        RESCHEDULE,
        /**
         * Both cancel and reschedule are allowed
         */
        CANCEL_RESCHEDULE,
        /**
         * No cancel nor reschedule is allowed
         */
        NONE
    }

    /**
     * Receives the parsed list together with the organizations. Those come from the SelectionState
     * on the H2G path and are an empty list on the older paths.
     */
    public interface FutureAppointmentsListener {
        void onFutureAppointmentsLoaded(AppointmentListParser parser, List<WaitListEntry> organizations);

        void onFailure(ServerResponse response);
    }

    /**
     * Callback for loadFutureAppointmentsRaw; onFailure is not called for responses that report
     * isSecure().
     */
    public interface StringResultListener {
        void onStringLoaded(String str);
        void onFailure(ServerResponse response);
    }

    /**
     * Callback for fetchAppointmentDetails; onFailure receives null when the reply cannot be
     * parsed.
     */
    public interface AppointmentDetailsListener {
        void onAppointmentLoaded(Appointment appointment);

        void onFailure(ServerResponse response);
    }

    /**
     * On the H2G path, onPastAppointmentLoaded fires only after fetchAvsPdf has finished its
     * download scan.
     */
    public interface PastAppointmentDetailsListener {
        void onPastAppointmentLoaded(PastAppointment appt);
        void onFailure(ServerResponse response);
    }

    /**
     * onVisitGuideFailed may receive null when the failure came from parsing or from the blob
     * download rather than from the server call.
     */
    public interface VisitGuideListener {
        void onVisitGuideLoaded(GetVisitGuideResponse response);

        void onVisitGuideFailed(ServerResponse response);
    }

    /**
     * nextAppointmentMap holds trackers in the form loadPastAppointments accepts for the following
     * page, and hasMore comes from the SelectionState.
     */
    public interface PastAppointmentsListener {
        void onPastAppointmentsLoaded(List<Appointment> appointments, List<IncrementalLoadingTracker> nextAppointmentMap,
                                      List<WaitListEntry> organizations, boolean hasMore);

        void onFailure(ServerResponse response);
    }

    /**
     * dat is the LoadMoreDAT for the next page, or null when the reply carries none.
     */
    public interface LoadMoreListener {
        void onLoadMoreLoaded(List<Appointment> appointments, String dat);

        void onFailure(ServerResponse response);
    }

    /**
     * onFailure receives null when the request could not be built or the reply did not parse.
     */
    public interface OfferResponseListener {
        void onOfferResponded(RespondToOfferResponse response);

        void onFailure(ServerResponse response);
    }

    public enum ChangeAppointmentType {
        RESCHEDULE, CANCEL, NONE
    }

    /**
     * Each action carries the number that is sent as AddRemove in the wait-list request.
     */
    public enum WaitListUpdateAction {
        ADD(1), REMOVE(2);

        private final int _value;

        WaitListUpdateAction(int value) {
            _value = value;
        }

        public int getValue() { return _value;}
    }

    /**
     * ADD failures arrive in onUpdateFailed and REMOVE failures in onFailure. The ServerResponse
     * is null when there is no server error or exception to report.
     */
    public interface WaitListUpdateListener {
        void onAdded();

        void onRemoved();

        void onUpdateFailed(ServerResponse e);

        void onFailure(ServerResponse e);
    }

    /**
     * onConfirmFailed may receive null when the failure came from building the request or reading
     * the reply.
     */
    public interface ConfirmAppointmentListener {
        void onConfirmed();
        void onConfirmFailed(ServerResponse e);
    }
}
