package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.configparser.Feature;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Contains all information necessary for displaying the button for a feature
 */
public class LoginFeature extends LoginMenuItem {

    /**
     * Transient, so it is skipped when the item is serialized.
     */
    private transient LocalImageDataSource _icon;

    /**
     * Default constructor
     */
    public LoginFeature(){
        super();
    }

    /**
     * Provides information about that UriType that the FeatureButton points to.
     */
    public enum AppUriType{
        FAQ,
        Mail,
        Phone,
        SMS,
        Other
    }

    /**
     * Constructor that passes along the information to the super class
     * @param feature feature
     * @param language language
     */
    public LoginFeature(Feature feature, String language){
        super(feature, language);
    }

    /**
     * Constructor that only sets the uri
     * @param uri uri
     */
    public LoginFeature(String uri){
        super();
        setUri(uri);
    }

    /**
     * Matches the query after lower-casing, so parameter case does not matter, but the three
     * parameters must appear in this order and be adjacent.
     */
    private Boolean isFaqURI(){
        String uri = getUri();

        if(StringUtils.isBlank(uri)){
            return false;
        }

        String query = Uri.parse(uri).getQuery();
        if(StringUtils.isBlank(query)){
            return false;
        }
        query = query.toLowerCase();

        return query.contains("mode=stdfile&option=faq&mobile=1");
    }

    /**
     * Determines the type of action the URI set for the feature points to, such as a FAQ page or an email
     * @return AppUriType
     */
    public AppUriType getAppUriType() {
        // The FAQ check runs first, so an FAQ URI is never classified by its appUri.
        if(Boolean.TRUE.equals(isFaqURI())){
            return AppUriType.FAQ;
        }

        String nativeAppStr = getNativeAppUri();
        if(StringUtils.isBlank(nativeAppStr)){
            return AppUriType.Other;
        }

        if(nativeAppStr.startsWith("mailto:")) {
            return AppUriType.Mail;
        } else if(nativeAppStr.startsWith("tel:")) {
            return AppUriType.Phone;
        } else if(nativeAppStr.startsWith("sms:")) {
            return AppUriType.SMS;
        }

        return AppUriType.Other;
    }

    /**
     * Get parameters for local UI call for built in native app callback.
     */
    public Map<String, String> getNativeAppUriQueryParameters() {
        Map<String, String> parameters = new HashMap<>();
        String nativeAppUri = getNativeAppUri();

        // Only the text after the first "?" is used. For example "sms:555?body=Hi" gives {body:
        // Hi}. Keys are lower-cased and values kept as they are.
        if (!StringUtils.isBlank(nativeAppUri) && nativeAppUri.contains("?")) {
            String parametersWithoutUrl = nativeAppUri.split("\\?")[1];
            for (String parameter : parametersWithoutUrl.split("&")) {
                String[] parts = parameter.split("=");
                // A parameter with no "=" or an empty value has no second part and maps to "".
                parameters.put(parts[0].toLowerCase(), parts.length > 1 ? parts[1] : "");
            }
        }

        return parameters;
    }

    /**
     * Get string from appUri param and format correctly if needed
     */
    @Nullable
    public String getNativeAppUri() {

        String uriStr = getUri();
        if (StringUtils.isBlank(uriStr)){
            return null;
        }

        Uri uri = Uri.parse(uriStr);
        String host = uri.getHost();
        if (!"nativeapp".equalsIgnoreCase(host)) {
            return null;
        }

        String appUri = null;
        Set<String> queryParameters = uri.getQueryParameterNames();
        for (String query : queryParameters) {
            // If several names match, the last one visited wins.
            if (query.toLowerCase().contains("appuri")) {
                appUri = uri.getQueryParameter(query);
            }
        }

        if (StringUtils.isBlank(appUri)) {
            return null;
        }

        // Spaces become "+" for sms and tel only. For example "tel:555 1234" becomes
        // "tel:555+1234".
        if (appUri.startsWith("sms:") || appUri.startsWith("tel:")) {
            return appUri.replace(" ", "+");
        }

        return appUri;
    }

    /**
     * Finds the part of the app uri after the scheme delimiter (:// or :) and before any query parameters
     * @return target for certain app uris
     */
    @Nullable
    public String getNativeAppUriTarget() {
        final String appUri = getNativeAppUri();
        if (StringUtils.isBlank(appUri)) {
            return null;
        }

        final Uri uri = Uri.parse(appUri);
        final String scheme = uri.getScheme();
        if (StringUtils.isBlank(scheme)) {
            return null;
        }

        int targetStartIdx = appUri.indexOf(scheme + "://");
        int targetLength = scheme.length();
        if(targetStartIdx >= 0) {
            // Adds the length of "://" after the scheme. The fallback below adds one for ":".
            targetLength += 3;
        } else {
            targetStartIdx = appUri.indexOf(scheme + ":");
            targetLength++;
        }

        if (targetStartIdx == -1) {
            return null;
        }

        int queryParamsIdx = appUri.indexOf("?");
        if (queryParamsIdx > -1) {
            return appUri.substring(targetStartIdx+targetLength, queryParamsIdx);
        }
        return appUri.substring(targetStartIdx+targetLength);
    }

    public LocalImageDataSource getIcon(){
        return _icon;
    }

    public void setIcon(LocalImageDataSource icon){
        _icon = icon;
    }
}
