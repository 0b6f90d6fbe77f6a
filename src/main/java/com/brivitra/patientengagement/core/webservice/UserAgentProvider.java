package com.brivitra.patientengagement.core.webservice;

import android.os.Build;

// Provides a user-agent to the web service.
public class UserAgentProvider {

    private static UserAgentProvider instance;
    private String productName;
    private final String version;
    private final String model;
    private final String osVersion;

    /**
     * Create the UserAgentProvider.
     * @param version The version of the web app.
     * @param model The model of the phone.
     * @param osVersion The OS Version of the phone.
     */
    private UserAgentProvider(String version, String model, String osVersion) {
        this.version = version;
        // Parentheses become underscores, presumably so the model text cannot be confused with
        // comment syntax in the User-Agent.
        this.model = model.replace('(', '_').replace(')', '_');
        this.osVersion = osVersion;
        // Defaults to "Epic"; setProductName can replace it later.
        this.productName = "Epic";
    }

    /**
     * Get a singleton instance of the UserAgentProvider.
     * @return The singleton instance.
     */
    public static UserAgentProvider getInstance() {
        if (instance == null) {

            String model = Build.MODEL;
            // Whitespace becomes '_' so the value stays within a single space-separated User-Agent
            // token; a null value becomes an empty string.
            model = model != null ? model.replaceAll("\\s","_") : "";
            String osVersion = Build.VERSION.RELEASE;
            osVersion = osVersion != null ? osVersion.replaceAll("\\s","_") : "";

            // The version string is fixed here. For example, a model "Pixel 5" on OS "12" gives
            // "Epic/11.1.3 model/Pixel_5 OS/12".
            instance = new UserAgentProvider("11.1.3", model, osVersion);
        }
        return instance;
    }

    /**
     * Get the version of the App.
     * @return The version of the app.
     */
    public String getVersion() {
        return version;
    }

    /**
     * The full User-Agent in the required format of:
     * Epic/{X.Y.Z} model/{model} OS/{os}
     * @return The full user agent
     */
    public String getUserAgent() {
        return productName + "/" + version + " model/" + model + " OS/" + osVersion;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
