package epic.mychart.android.library.letters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.List;
import java.util.Set;

/**
 * Web view screen for the letters feature; tracks the loaded page's url to tell the letters list
 * apart from a single letter.
 */
public class WebLettersActivity extends JavaScriptWebViewActivity
{

    /**
     * String containing the url for the webpage currently loaded in webView
     */
    private String url = "";

    /**
     * Check if the url points to a single letter
     * @return True if the url is the letters page with an id, false otherwise
     */
    private boolean isLetterDetailUrl() {
        // Until the first page load the url is empty, so both letter checks return false and
        // isValidPage accepts any page.
        Uri request = Uri.parse(url);
        String lastPathSegment = request.getLastPathSegment();
        String mode = request.getQueryParameter("mode");
        String id = request.getQueryParameter("id");

        return "inside.asp".equalsIgnoreCase(lastPathSegment) &&
                "letters".equalsIgnoreCase(mode) &&
                !TextUtils2.isEmpty(id);
    }

    /**
     * Letters page with no id, or an empty one, is the list; the detail check requires a non-empty
     * id.
     */
    private boolean isLettersListUrl() {
        Uri request = Uri.parse(url);
        String lastPathSegment = request.getLastPathSegment();
        String mode = request.getQueryParameter("mode");
        String id = request.getQueryParameter("id");

        // The trailing "== false" negates the non-empty test, so this is true only when id is
        // missing or empty.
        return "inside.asp".equalsIgnoreCase(lastPathSegment) &&
                "letters".equalsIgnoreCase(mode) &&
                !TextUtils2.isEmpty(id) == false;
    }

    /**
     * Returns null when the alert's patient lacks the letters security points, so callers must
     * handle a missing intent.
     */
    public static @Nullable Intent getLaunchIntent(@NonNull Context context, @NonNull BaseAlert alert) {
        int patientIndex = alert.getPatientIndex();
        Set<String> letterSecurityPoints = BaseFeatureType.LETTERS.getSecurityPointStrings();
        boolean hasPermission = Session.matchesPatientAt(letterSecurityPoints, patientIndex);
        if (hasPermission) {
            return new Intent(context, WebLettersActivity.class);
        }
        return null;
    }

    /**
     * Parse content from the Intent launching this activity
     *
     * @param intent The Intent containing data for this activity to use
     */
    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        //Set the title to the Letter feature name
        titleOverride = BaseFeatureType.LETTERS.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);

        // Button type is passed to the base activity as a bare number; its meaning is defined
        // there.
        buttonType = 1;

        // Started from parseIntent, so the letters web session begins loading as soon as the
        // intent is read.
        loadWebSession("Letters", null, true);
    }

    /**
     * callback that needs to occur once the content of a page has loaded.
     */
    @Override
    protected void onPageLoaded(WebView view, String url) {
        // Update the url field
        this.url = url;
        // Runs after this.url is updated, since isLetterDetailUrl reads the field rather than the
        // parameter.
        if(isLetterDetailUrl()) {
            // Refreshes the patient when you open a letter detail.
            AlertManager.getInstance().refreshPatient(this, Session.getCurrentPatientAccess());
        }
        // Base handling runs after the patient refresh is requested.
        super.onPageLoaded(view, url);
    }

    /**
     * Determine if the page is valid or not.
     *
     * @param url The url for the webpage to test.
     * @return True if the page is considered valid, false otherwise
     */
    @Override
    protected boolean isValidPage(String url) {
        // The check uses the stored url from the last completed load, not the url passed in, so it
        // reflects the current page.
        if(isLettersListUrl() || isLetterDetailUrl()) {
            return super.isValidPage(url);
        }
        return true;
    }

    /**
     * Enable the menu only when the web view has history to go back to.
     */
    @Override
    protected void setupBackNavigation() {
        // Menu is enabled only while there is web history to go back to.
        isMenuEnabled = webView.canGoBack();
        refreshOptionsMenu();
    }

    @Override
    protected void onInitialize() {
        setTitle(titleOverride);
    }

    @Override
    public boolean shouldFinishOnBack() {
        // Back walks the web history first; the activity only finishes via the base logic once no
        // history is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.shouldFinishOnBack();
    }
}
