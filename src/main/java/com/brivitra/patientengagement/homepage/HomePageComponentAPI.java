/*
 * Implements the home page component interface. It decides access from the organization's
 * supported features, builds the feed view or the shortcut personalization web fragment, picks the
 * page title, and signals refreshes by sending broadcast actions. The feed view builders resolve
 * the selected person, falling back to the first person in the user's list, and hand it to a
 * FeedLiveModel before binding. Onboarding state lives in a private SharedPreferences file whose
 * name and key are both KEY_ONBOARDING_COMPLETE_VERSION_KEY; initHomePage writes it, and
 * shouldShowHomePage reads it and in one branch rewrites it.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides the implementation of {@link IHomePageComponentAPI}
 */
public class HomePageComponentAPI implements IHomePageComponentAPI {

    public static final String ACTION_SHOULD_LAUNCH_WELCOME_WIZARD_FOR_UNLINKED =
            "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_LAUNCH_WELCOME_WIZARD_FOR_UNLINKED";

    /**
     * Passed as the mode of the web arguments when the personalization fragment is built.
     */
    private static final String SHORTCUT_PERSONALIZATION_MODE = "changeshortcuts";
    /**
     * Security point the user must hold for the how-to video to count as showable.
     */
    private static final String FEATURE_ONBOARDING_HOW_TO_VIDEO = "OnboardingHowToVideo";
    /**
     * Used both as the SharedPreferences file name and as the key inside that file.
     */
    public static final String KEY_ONBOARDING_COMPLETE_VERSION_KEY = "isOnboardingComplete";

    /**
     * Process-wide state shared by all instances; the getter returns this same map object, and the
     * setter replaces the reference.
     */
    private static Map<String, MenuGroup[]> sMenus = new HashMap<>();

    public static Map<String, MenuGroup[]> getStaticMenus() {
        return sMenus;
    }

    public static void setStaticMenus(Map<String, MenuGroup[]> mMenus) {
        HomePageComponentAPI.sMenus = mMenus;
    }

    @Override
    public Fragment getHomePageOverlayFragment(UserContext userContext, HomepageOverlayType overlayType, IPEPerson selectedPerson) {
        // Returns null unless getHomePageAccess allows access, so callers must handle a missing
        // fragment.
        return this.getHomePageAccess(userContext) == ComponentAccessResult.ACCESS_ALLOWED ? HomePageFragment.newInstance(userContext, overlayType, selectedPerson) : null;
    }

    @Override
    public ComponentAccessResult getHomePageAccess(UserContext userContext) {
        // A missing user context or organization yields NOT_AUTHENTICATED before any feature is
        // checked.
        if (null == userContext || null == userContext.getOrganization()) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public void refreshHomePage(Context context) {
        // Only posts an action string; what reloads depends on whichever receivers are registered
        // for it.
        BroadcastManager.sendBroadcast(
                context, 
                "com.brivitra.patientengagement.homepage.broadcast.MenusLiveModel#ACTION_RELOAD_HOME_PAGE_MENU");
    }

    @Override
    public MyChartWebViewFragment getHomePageWebFragment(UserContext userContext, PatientContext patientContext, Context context) {
        // The web fragment gets a HomePageRefreshManager, so each time it resumes, refreshHomePage
        // and registerHomePage run again.
        return MyChartWebViewFragment.newInstance(new MyChartWebArgs(userContext, patientContext, SHORTCUT_PERSONALIZATION_MODE, null), 
                new HomePageRefreshManager(), 
                this.getHomePageTitle(patientContext, context), 
                MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }

    @Override
    public View createHomePageView(Context sourceContext, Fragment fragment, UserContext userContext) {
        FeedView feedView = new FeedView(sourceContext);
        // The view model is scoped to the fragment, so each new fragment gets its own
        // FeedLiveModel, unlike createHomePageLayout, which scopes it to the activity.
        FeedLiveModel feedLiveModel = (FeedLiveModel)new ViewModelProvider(fragment).get(FeedLiveModel.class);
        IPEPerson selectedPerson = SelectedPersonUtil.getSelectedPerson(userContext);
        // Falls back to the first listed person when none is selected; with an empty person list,
        // get(0) throws.
        if (selectedPerson == null) {
            selectedPerson = userContext.getPersonList().get(0);
        }

        feedLiveModel.updatePatient(selectedPerson, userContext.getPersonList());
        feedLiveModel.getFeedLiveData(sourceContext, userContext);
        feedView.bind(fragment, userContext, 0, 0, feedLiveModel, new FeedView.DefaultFeedListener());
        feedView.setReadyForDisplay(true);

        return feedView;
    }

    @Override
    public String getHomePageTitle(PatientContext patientContext, Context context) {
        if (patientContext == null) {
            return context.getString(R.string.wp_shortcut_personalization_title_self);
        }

        String patientName = "";
        IPEPerson patient = patientContext.getPatient();
        if (patient != null) {
            patientName = patient.getNickname();
        }
        // The proxy title is used only when the patient's nickname is non-blank and the context is
        // a proxy one; for example, a proxy context with a null patient gets the self title.
        if (!StringUtils.isBlank(patientName) && patientContext.isPatientProxy()) {
            return context.getString(R.string.wp_shortcut_personalization_title_proxy, patientName);
        }

        return context.getString(R.string.wp_shortcut_personalization_title_self);
    }

    @Override
    public ComponentAccessResult getHomePageStatus(UserContext userContext) {
        // userContext is dereferenced without a null check, so callers must pass a non-null
        // context here.
        IPEOrganization organization = userContext.getOrganization();
        if (organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Unlike getHomePageAccess, this checks the shortcut personalization feature rather than
        // the home page feature.
        if (organization.isFeatureAvailable(SupportedFeature.MO_SHORTCUT_PERSONALIZATION)) {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return ComponentAccessResult.MISSING_SERVER_UPDATE;
    }

    @Override
    public View createHomePageLayout(Context sourceContext, FragmentActivity activity, UserContext userContext) {
        FeedView feedView = new FeedView(sourceContext);
        // Scoped to the activity, so fragments of the same activity share one FeedLiveModel.
        FeedLiveModel feedLiveModel = (FeedLiveModel)new ViewModelProvider(activity).get(FeedLiveModel.class);
        IPEPerson selectedPerson = SelectedPersonUtil.getSelectedPerson(userContext);
        if (selectedPerson == null) {
            selectedPerson = userContext.getPersonList().get(0);
        }

        feedLiveModel.updatePatient(selectedPerson, userContext.getPersonList());
        feedLiveModel.getFeedLiveData(sourceContext, userContext);
        feedView.bind(activity, userContext, 0,0, feedLiveModel, new FeedView.DefaultFeedListener());
        feedView.setReadyForDisplay(true);
        return feedView;
    }

    @Override
    public void bindHomePageView(View layout, UserContext userContext, IPEPerson iPerson) {
        // Views that are not a FeedView are left unchanged.
        if (layout instanceof FeedView) {
            ((FeedView)layout).getLiveModel().updatePatient(iPerson, userContext.getPersonList());
        }
    }

    @Override
    public void initHomePage(Context currentContext) {      
        // Writes through the passed context, while shouldShowHomePage reads through the
        // application context; the same file name gives both the same preferences.
        SharedPreferences.Editor editor = currentContext.getSharedPreferences(KEY_ONBOARDING_COMPLETE_VERSION_KEY, Context.MODE_PRIVATE).edit();            
        editor.putString(KEY_ONBOARDING_COMPLETE_VERSION_KEY, "11.1.3");
        editor.apply();            
    }

    @Override
    public ComponentAccessResult getHomePageEligibility(UserContext userContext) {
        if (null == userContext || null == userContext.getOrganization()) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE) || !userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE_MENU_AUDIT)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        } else {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
    }

    @Override
    public boolean shouldShowHomePage(Context currentContext, UserContext userContext) {
        IPEOrganization organization = userContext.getOrganization();
        // An organization that suppresses onboarding makes this return true before the preferences
        // are read.
        if (organization != null && organization.shouldSuppressHomepageOnboarding(currentContext)) {
            return true;
        }

        SharedPreferences prefs = currentContext.getApplicationContext().getSharedPreferences(KEY_ONBOARDING_COMPLETE_VERSION_KEY,Context.MODE_PRIVATE);
        String completeKeyDefault = "";
        // The value defaults to empty when the key is absent; only whether it is empty matters
        // below.
        String valueFromSharedPreferences = prefs.getString(KEY_ONBOARDING_COMPLETE_VERSION_KEY, completeKeyDefault);

        // This flag is true when the video cannot be shown: the feature is
        // missing, the security point is missing, or the locale is unsupported.
        boolean cannotShowHowToVideo = organization == null || !organization.isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS);
        if (userContext.getUser() != null){
            cannotShowHowToVideo = cannotShowHowToVideo || !userContext.getUser().hasSecurityPoint(FEATURE_ONBOARDING_HOW_TO_VIDEO);
        }
        List<String> languages = new ArrayList<>(ListFactory.listOf("en-US", "es-US"));
        // The locale check passes only when the user locale is exactly en-US and the default
        // locale is en-US or es-US; for example, user en-US with default fr-FR marks the video as
        // not showable.
        cannotShowHowToVideo = cannotShowHowToVideo || !((LocaleUtil.getUserLocale().toString().equals("en-US")) && languages.contains(LocaleUtil.getDefaultLocale().toString()));

        // When the video can be shown, the result is true only if a non-empty value was stored.
        if (!cannotShowHowToVideo) {             
            return !(valueFromSharedPreferences.equals(""));                              
        } else {
            // When the video cannot be shown, the result is always true; a non-empty stored value
            // is first rewritten by initHomePage.
            if (!valueFromSharedPreferences.equals("")) {
                initHomePage(currentContext);
            }
            return true;
        }
    }

    @Override
    public void registerHomePage(Context currentContext) {
        // Posts the feed-invalidated action and does nothing else itself.
        BroadcastManager.sendBroadcast(
                currentContext, 
                "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED");
    }
}
