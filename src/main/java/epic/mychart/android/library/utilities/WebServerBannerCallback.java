/*
 * An abstract response handler that keeps, fixed at construction, the view and web server that a
 * subclass uses when it handles the response.
 */
package epic.mychart.android.library.utilities;

import android.view.View;

import epic.mychart.android.library.prelogin.WebServer;

/**
 * Receives the banner image of an organization loaded for the view that shows it.
 */
public abstract class WebServerBannerCallback implements ResponseHandler<Object> {
    protected final View view;
    protected final WebServer webServer;

    public WebServerBannerCallback(View view, WebServer webServer) {
        this.view = view;
        this.webServer = webServer;
    }
}
