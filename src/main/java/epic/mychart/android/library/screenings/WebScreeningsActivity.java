package epic.mychart.android.library.screenings;

import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.healthsummary.Screening;
import epic.mychart.android.library.webapp.Parameter;

import java.util.List;

/**
 * WebScreeningsActivity is the Activity that will pull up a webpage within the app that will load a
 * website based on the passed in screenings type to the screening.
 */
public class WebScreeningsActivity extends JavaScriptWebViewActivity {
    @Override
    protected void parseIntent(Intent intent) {
        // The base class parses the intent before the title and web session are set up here.
        super.parseIntent(intent);
        buttonType = 1;
        loadingContainer = findViewById(R.id.Loading_Container);

        // Starts blank so the title stays empty when no "type" parameter is present or its value
        // maps to no known screening.
        titleOverride = "";
        if(null != intent) {
            List<Parameter> parameters = intent.getParcelableArrayListExtra("ExtraParameters");
            // The extra is read without a null check, so an intent that has no "ExtraParameters"
            // list fails here.
            for(Parameter parameter: parameters) {
                if(null != parameter && "type".equals(parameter.getName())) {
                    // A non-numeric "type" value throws NumberFormatException. If "type" appears
                    // more than once, the last one sets the title.
                    titleOverride = getScreeningTitle(Integer.parseInt(parameter.getValue()));
                }
            }

            // The full parameter list, including "type", is passed on to the "screeningdetails"
            // web session.
            loadWebSession("screeningdetails", parameters, true);
        }
    }

    /**
     * Based on the screening type build the Title of the activity
     * @param screeningType Type of screening we will parse for
     * @return  Returned screening title, will be blank if we have no associated type
     */
    private String getScreeningTitle(int screeningType) {
        // Only Immunizations and TB have a title string. Every other type falls through to a blank
        // title.
        Screening.ScreeningType type = Screening.ScreeningType.getEnum(screeningType);
        switch(type) {
            case Immunizations:
                return getString(R.string.wp_screening_title_immhx);
            case TB:
                return getString(R.string.wp_screening_title_tb);
            default:
                return "";
        }
    }

    @Override
    protected void onInitialize() {
        // Uses the title worked out in parseIntent, which may be blank.
        setTitle(titleOverride);
    }

    @Override
    protected void logoutAndExit() {
        // Reports RESULT_OK to the caller before the base class logs out and closes.
        setResult(RESULT_OK);
        super.logoutAndExit();
    }

    @Override
    protected void goBackOrExit() {
        // Back moves through the web view's own history first. The page is dismissed only once
        // that history is empty.
        if(webView.canGoBack()){
            webView.goBack();
            // Clears the pending-back flag, because this back press was used up by web navigation.
            backPending.set(false);
        } else {
            checkForChildOrgPopup();
        }
    }
}
