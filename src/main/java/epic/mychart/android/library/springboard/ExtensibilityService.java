/*
 * Fetches extensibility data from the server and reports each result through listener callbacks.
 * loadCustomFeatures and loadCustomLinks run CustomAsyncTask requests, parse the XML reply into a
 * ServerList of CustomFeature and pass it to a FeatureListener or LinkListener. getExtensibleLink
 * builds a SOAP body with buildExtensibleLinkRequest, posts it and hands the parsed
 * GetExtensibleLinkResponse to an ExtensibleLinkListener; getExtensibleLinkFromMap first turns a
 * string map into FeatureParameter items. sendFeatureRequest sends the same fields through an
 * IWebService chosen from the session's patient or user context. The class holds no state and
 * cannot be instantiated.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.ColorInt;

import com.brivitra.patientengagement.core.extensibility.interfaces.GeneratedExtensibilityWebServiceAPI;
import com.brivitra.patientengagement.core.extensibility.interfaces.IExtensibilityWebServiceListener;
import com.brivitra.patientengagement.core.extensibility.models.ExtensibilityContextItem;
import com.brivitra.patientengagement.core.extensibility.models.SmartStyleModel;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gets a list of custom features and any other information associated with them.
 */
public final class ExtensibilityService {
    /**
     * Private, so the class is used only through its static methods.
     */
    private ExtensibilityService() {
    }

    // region static void loadCustomFeatures(final FeatureListener listener)

    interface FeatureListener {
        /**
         * Receives the parsed list after every entry whose isValid() is false has been removed.
         */
        void onFeaturesLoaded(ServerList<CustomFeature> customFeatures);

        /**
         * Receives the ServerResponse from the task's onFailure; the call is skipped when the
         * listener is null.
         */
        void onLoadFeaturesFailed(ServerResponse serverResponse);
    }

    /**
     * Attempts to load the available custom features for the current user.
     *
     * @param listener The actor to be notified if this request succeeds or fails.
     */
    static void loadCustomFeatures(final FeatureListener listener) {
        // writeObject casts the delivered object to String, so a result of any other type would
        // throw ClassCastException.
        CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler() {
            @Override
            public void writeObject(Object object) {
                processFeatures((String) object);
            }

            @Override
            public void onFailure(ServerResponse serverResponse) {
                if (listener != null) {
                    listener.onLoadFeaturesFailed(serverResponse);
                }
            }

            public void processFeatures(String response) {
                ServerList<CustomFeature> customFeatures = XmlUtil.parseResult(response, "Feature", CustomFeature.class);
                // Walks backwards so that removing an item does not shift indices still to be
                // visited: for [A valid, B invalid, C valid] it keeps C at 2, removes B at 1 and
                // keeps A at 0.
                for (int i = customFeatures.getItems().size() - 1; i >= 0; --i) {
                    if (!customFeatures.getItems().get(i).isValid()) {
                        customFeatures.getItems().remove(i);
                    }
                }
                // A null listener is allowed; the filtered list is then dropped.
                if (listener != null) {
                    listener.onFeaturesLoaded(customFeatures);
                }
            }
        });

        // Falls back to the literal "default" when the display locale has an empty code, so no
        // empty locale argument is sent.
        String locale = LocaleUtil.getDisplayLocale().getCode();
        if (TextUtils2.isEmpty(locale)) {
            locale = "default";
        }

        // Features use the 2014 namespace; the request arguments are the platform name and the
        // resolved locale, with -1 as the index argument.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.getObject("customFeatures", -1, new String[]{"Android", locale});
    }
    // endregion

    // region static void loadCustomLinks(final LinkListener listener)

    public interface LinkListener {
        void onLinksLoaded(ServerList<CustomFeature> customFeatures);

        void onLoadLinksFailed(ServerResponse serverResponse);
    }

    /**
     * Attempts to load the available custom links for the current user.
     *
     * @param listener The actor to be notified if this request succeeds or fails.
     */
    public static void loadCustomLinks(final LinkListener listener) {
        CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler() {
            @Override
            public void writeObject(Object object) {
                processLinks((String) object);
            }

            @Override
            public void onFailure(ServerResponse serverResponse) {
                if (listener != null) {
                    listener.onLoadLinksFailed(serverResponse);
                }
            }

            public void processLinks(String response) {
                // Unlike processFeatures, links are passed on without the isValid filter.
                ServerList<CustomFeature> customLinks = XmlUtil.parseResult(response, "Link", CustomFeature.class);

                if (listener != null) {
                    listener.onLinksLoaded(customLinks);
                }
            }
        });

        String locale = LocaleUtil.getDisplayLocale().getCode();
        if (TextUtils2.isEmpty(locale)) {
            locale = "default";
        }

        // Links use the 2017 namespace, whereas features use the 2014 one.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        task.getObject("customLinks", -1, new String[]{"Android", locale});
    }
    // endregion

    // region static void sendFeatureRequest(Context context, CustomFeature feature, IExtensibilityWebServiceListener listener)

    public static void sendFeatureRequest(Context context, CustomFeature feature, IExtensibilityWebServiceListener listener, List<FeatureParameter> contextParameters, OrganizationInfo org) {
        // Picks the web service: a patient context wins; without one, the user context is used
        // only if the organization supports NPP_FDI_LINK; otherwise the listener gets a
        // WebClientError failure and nothing is sent. The listener is called directly in that
        // branch, so it must not be null there.
        PatientContext patientContext = SessionState.getPatientContext();
        IWebService service;
        if (patientContext != null) {
            service = GeneratedExtensibilityWebServiceAPI.getInstance().getServiceForPatient(patientContext);
        }
        else {
            OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
            if (orgContext != null && orgContext.getOrganization() != null && orgContext.getOrganization().isFeatureAvailable(SupportedFeature.NPP_FDI_LINK)) {
                service = GeneratedExtensibilityWebServiceAPI.getInstance().getServiceForUser(SessionState.getUserContext());
            }
            else {
                // No patient or NPP feature available
                listener.onWebServiceError(new WebServiceFailedException(WebServiceExceptionType.WebClientError));
                return;
            }
        }

        // The fixed fields match the start of buildExtensibleLinkRequest: fdiIDType and
        // serverUniqueID are empty, and FDIIDEncrypted carries the feature's isRequired flag as
        // "true" or "false".
        service.putParameter("fdiID", feature.getFdiId())
                .putParameter("fdiIDType", "")
                .putParameter("serverUniqueID",  "")
                .putParameter("FDIIDEncrypted", Boolean.toString(feature.isRequired()));
        // A null list omits ContextDictionary entirely, while an empty list sends an empty one;
        // each FeatureParameter maps field for field onto an ExtensibilityContextItem.
        if (contextParameters != null) {
            List<ExtensibilityContextItem> items = new ArrayList<>();
            for (FeatureParameter param : contextParameters) {
                items.add(new ExtensibilityContextItem(param.getType(), param.getName(), param.getValue(), param.isEncrypted()));
            }
            service.putParameter("ContextDictionary", items);
        }
        // OrgID is sent only together with IsExternal, and only for an external organization with
        // a non-null ID.
        if (org != null && org.isExternal() && org.getOrganizationID() != null) {
            service.putParameter("IsExternal", "true");
            service.putParameter("OrgID", org.getOrganizationID());
        }
        // Each optional feature field is added only when non-empty, under the same names the SOAP
        // request uses.
        if (!TextUtils2.isEmpty(feature.getFdiUrl())) {
            service.putParameter("NowEncounterCSN", feature.getFdiUrl());
        }
        if (!TextUtils2.isEmpty(feature.getSubtitle())) {
            service.putParameter("NowEncounterUCI", feature.getSubtitle());
        }
        if (!TextUtils2.isEmpty(feature.getName())) {
            service.putParameter("DocumentID", feature.getName());
        }
        if (!TextUtils2.isEmpty(feature.getDescription())) {
            service.putParameter("ltkID", feature.getDescription());
        }
        if (!TextUtils2.isEmpty(feature.getSecondaryUrl())) {
            service.putParameter("ordID", feature.getSecondaryUrl());
        }
        // Styling comes from the current theme through SmartStyleModel; without a theme or a
        // context no style parameter is sent.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null && context != null) {
            service.putParameter("SmartStyleModel", SmartStyleModel.fromTheme(context, theme));
        }
        // The same listener receives both completion and errors; both are registered before run()
        // starts the request.
        service.setCompleteListener(listener);
        service.setErrorListener(listener);
        service.run();
    }
    // endregion

    // region static AsyncTask getExtensibleLink(final Context context,
    //                                         final IWPPatient patient,
    //                                         final CustomFeature feature,
    //                                         final ExtensibleLinkListener listener)

    public interface ExtensibleLinkListener {
        void onGetExtensibleLink(GetExtensibleLinkResponse response);

        void onFailGetExtensibleLink(ServerResponse response);
    }

    /**
     * Gets the link associated to an extensible feature.
     *
     * @param context  The context to use for this request.
     * @param patient  The {@link IWPPatient} to make the request for.
     * @param feature  The CustomFeature to get the link for.
     * @param listener The listener to call back to with the result of the request.
     */
    public static AsyncTask getExtensibleLink(final Context context,
                                              final IWPPatient patient,
                                              final CustomFeature feature,
                                              final List<FeatureParameter> contextParameters,
                                              final ExtensibleLinkListener listener,
                                              OrganizationInfo org) {
        CustomAsyncTask asyncTask = new CustomAsyncTask(new XmlObjectHandler() {
            @Override
            public void writeObject(Object object) {
                parseResponse((String) object);
            }

            @Override
            public void onFailure(ServerResponse serverResponse) {
                if (listener != null) {
                    listener.onFailGetExtensibleLink(serverResponse);
                }
            }

            /**
             * Parses the response passed in.
             *
             * @param response The response to be parsed.
             */
            public void parseResponse(String response) {
                // Parsing is skipped entirely when there is no listener to receive the result.
                if (listener != null) {
                    GetExtensibleLinkResponse linkResponse =
                            XmlUtil.parseSingle(response,
                                    "GetExtensibleLinkResponse",
                                    GetExtensibleLinkResponse.class);

                    // A reply with an empty URL counts as a failure and is reported with a blank
                    // ServerResponse.
                    if (!TextUtils2.isEmpty(linkResponse.getUrl())) {
                        listener.onGetExtensibleLink(linkResponse);
                    }
                    else {
                        listener.onFailGetExtensibleLink(new ServerResponse());
                    }
                }
            }
        });

        // The 2016 namespace matches the one buildExtensibleLinkRequest uses for the SOAP body.
        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);

        try {
            // A patient not found in the session gives -1, which both prefixes the path, e.g.
            // "-1/Extensibility/GetExtensibleLink", and is passed as the post index.
            int index = SessionState.indexOfPatient(patient);

            String url = "Extensibility/GetExtensibleLink";
            if (index == -1) {
                url = "-1/" + url;
            }
            asyncTask.post(
                    url,
                    buildExtensibleLinkRequest(
                            context,
                            feature,
                            contextParameters,
                            org),
                    index);
        }
        catch (IOException e) {
            // An IOException while building the body is reported as a failure that wraps the
            // exception; the task is still returned but was never posted.
            if (listener != null) {
                listener.onFailGetExtensibleLink(new ServerResponse(e));
            }
        }
        return asyncTask;
    }
    // endregion

    // region static AsyncTask getExtensibleLinkFromMap(final Context context, final IWPPatient patient, final CustomFeature feature, final Map<String, String> contextParameters, final ExtensibleLinkListener listener)

    /**
     * Gets the link associated to an extensible feature.
     *
     * @param context  The context to use for this request.
     * @param patient  The {@link IWPPatient} to make the request for.
     * @param feature  The CustomFeature to get the link for.
     * @param listener The listener to call back to with the result of the request.
     */
    public static AsyncTask getExtensibleLinkFromMap(final Context context,
                                              final IWPPatient patient,
                                              final CustomFeature feature,
                                              final Map<String, String> contextParameters,
                                              final ExtensibleLinkListener listener,
                                              OrganizationInfo org) {
        // A null or empty map leaves params null, which buildExtensibleLinkRequest turns into an
        // empty ContextDictionary element.
        List<FeatureParameter> params = null;
        if (contextParameters != null && !contextParameters.isEmpty()) {
            params = new ArrayList<>();
            Set<Map.Entry<String, String>> entries = contextParameters.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // Every map entry becomes a FeatureParameter of type "1", in the map's iteration
                // order.
                params.add(new FeatureParameter("1", entry.getKey(), entry.getValue()));
            }
        }
        return getExtensibleLink(context, patient, feature, params, listener, org);
    }
    // endregion

    // region static String toHexColor(@ColorInt int color)

    /**
     * Converts a color into the hex color format used to store a color in a string @color attribute
     *
     * @param color An @ColorInt color value.
     * @return The color string.
     */
    private static String toHexColor(@ColorInt int color) {
        // Masking with 0xFFFFFF drops the alpha byte, and %06X zero-pads to six uppercase hex
        // digits: 0xFF3366CC gives "#3366CC" and 0xFF0000FF gives "#0000FF".
        return String.format("#%06X", (0xFFFFFF & color));
    }
    // endregion

    // region static String buildExtensibleLinkRequest(final Context context, final CustomFeature feature, final List<FeatureParameter> contextParameters)

    /**
     * Builds an ExtensibleLinkRequest used to get an extensible feature link from the server.
     *
     * @param context The context to load theme resources with.
     * @param feature The feature to get the link for.
     * @return The ExtensibleLinkRequest string.
     */
    static private String buildExtensibleLinkRequest(final Context context, final CustomFeature feature, final List<FeatureParameter> contextParameters, OrganizationInfo org) throws IOException {
        // Elements must be closed in reverse order of opening, so each openElement below has a
        // matching closeElement before finish().
        SoapRequestBuilder soapRequest = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2016_Service);
        soapRequest.start();
        soapRequest.openElement("GetExtensibleLinkRequest");
        soapRequest.addParameter("fdiID", feature.getFdiId());
        soapRequest.addParameter("fdiIDType", "");
        soapRequest.addParameter("serverUniqueID", "");
        // ContextDictionary is always written, and stays empty when contextParameters is null;
        // each entry becomes a ContextItem with Type, Name, Value and IsEncrypted.
        soapRequest.openElement("ContextDictionary");
        if (contextParameters != null) {
            for (FeatureParameter param : contextParameters) {
                soapRequest.openElement("ContextItem");
                soapRequest.addParameter("Type", param.getType());
                soapRequest.addParameter("Name", param.getName());
                soapRequest.addParameter("Value", param.getValue());
                soapRequest.addParameter("IsEncrypted", Boolean.toString(param.isEncrypted()));
                soapRequest.closeElement("ContextItem");
            }
        }
        soapRequest.closeElement("ContextDictionary");
        if (org != null && org.isExternal() && org.getOrganizationID() != null) {
            soapRequest.addParameter("IsExternal", "true");
            soapRequest.addParameter("OrgID", org.getOrganizationID());
        }
        // FDIIDEncrypted follows the organization fields and carries the feature's isRequired
        // flag.
        soapRequest.addParameter("FDIIDEncrypted", Boolean.toString(feature.isRequired()));
        // The optional feature fields below are written only when non-empty, mirroring the
        // parameters that sendFeatureRequest sends.
        if (!TextUtils2.isEmpty(feature.getFdiUrl())) {
            soapRequest.addParameter("NowEncounterCSN", feature.getFdiUrl());
        }
        if (!TextUtils2.isEmpty(feature.getSubtitle())) {
            soapRequest.addParameter("NowEncounterUCI", feature.getSubtitle());
        }
        if (!TextUtils2.isEmpty(feature.getName())) {
            soapRequest.addParameter("DocumentID", feature.getName());
        }
        if (!TextUtils2.isEmpty(feature.getDescription())) {
            soapRequest.addParameter("ltkID", feature.getDescription());
        }
        if (!TextUtils2.isEmpty(feature.getSecondaryUrl())) {
            soapRequest.addParameter("ordID", feature.getSecondaryUrl());
        }
        // Theme colors become opaque hex strings through toHexColor, and the other style values
        // are fixed; the whole SmartStyleProperties block is left out without a theme or a
        // context.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null && context != null) {
            soapRequest.openElement("SmartStyleProperties");
            soapRequest.addParameter("ColorBackground", toHexColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR)));
            soapRequest.addParameter("ColorError", toHexColor(theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR)));
            soapRequest.addParameter("ColorHighlight", toHexColor(theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR)));
            soapRequest.addParameter("ColorModalBackdrop", "#ffffff");
            soapRequest.addParameter("ColorSuccess", toHexColor(theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR)));
            soapRequest.addParameter("ColorText", "#000000");
            soapRequest.addParameter("DimBorderRadius", "6px");
            soapRequest.addParameter("DimFontSize", "17px");
            soapRequest.addParameter("DimSpacingSize", "8px");
            soapRequest.addParameter("FontFamilyBody", "Source Sans Pro, Roboto");
            soapRequest.addParameter("FontFamilyHeading", "Source Sans Pro, Roboto");
            soapRequest.closeElement("SmartStyleProperties");
        }
        soapRequest.closeElement("GetExtensibleLinkRequest");
        soapRequest.finish();
        // Returns the serialized request text that getExtensibleLink posts.
        return soapRequest.toString();
    }
    // endregion
}
