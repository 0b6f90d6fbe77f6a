package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.SessionState;

/**
 * <p>
 * The {@link WPAPIHomepage} class contains static utility methods related to the Homepage/Health Feed.
 * </p>
 *
 */
public class WPAPIHomepage {

	/**
	 * <p>
	 * Creates a new instance of the Health Feed View with the given context.
	 * </p>
	 *
	 * @param context  The context to create the new view of the Health Feed with.
	 * @param fragment The fragment to create the new view of the Health Feed with.
	 * @return Returns the view of the Health Feed to be added to the view hierarchy, or null if it is unavailable.
	 */
	public static View makeHealthFeed(Context context, Fragment fragment) {
		// Both the component and the user context must be present; otherwise null is returned and
		// the caller must handle a missing view.
		IHomePageComponentAPI homepageComponent = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
		UserContext userContext = SessionState.getUserContext();
		if (homepageComponent != null && userContext != null) {
			return homepageComponent.createHomePageView(context, fragment, userContext);
		}
		return null;
	}

	/**
	 * <p>
	 * Creates a new instance of the Health Feed View with the given context.
	 * </p>
	 *
	 * @param context  The context to create the new view of the Health Feed with.
	 * @param activity The activity to create the new view of the Health Feed with.
	 * @return Returns the view of the Health Feed, or null if it is unavailable.
	 */
	public static View makeHealthFeed(Context context, FragmentActivity activity) {
		// This is the same as the Fragment overload, but it builds a layout for the activity
		// instead.
		IHomePageComponentAPI homepageComponent = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
		UserContext userContext = SessionState.getUserContext();
		if (homepageComponent != null && userContext != null) {
			return homepageComponent.createHomePageLayout(context, activity, userContext);
		}
		return null;
	}

	/**
	 * <p>
	 * Private constructor to prevent instantiation of this class.
	 * </p>
	 */
	private WPAPIHomepage() {
	}

	/**
	 * <p>
	 * Verifies that it is acceptable to get and display the Health Feed to the current MyChart user.
	 * </p>
	 *
	 * @return The access result of the Health Feed.
	 */
	public static WPAPIAccessResult accessResultForHomepage() {
		// A missing HomePage component is reported as MISSING_SERVER_UPDATE before authentication
		// is checked, so a logged-out user in that case does not see NOT_AUTHENTICATED.
		IHomePageComponentAPI homepageComponent = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage,
				IHomePageComponentAPI.class);
		if (homepageComponent == null) {
			return WPAPIAccessResult.MISSING_SERVER_UPDATE;
		}

		// Only FULLY_AUTHENTICATED passes; any partial state counts as not authenticated.
		if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
			return WPAPIAccessResult.NOT_AUTHENTICATED;
		}

		// Reached only when fully authenticated, so the session's user context is passed on.
		ComponentAccessResult accessResult = homepageComponent.getHomePageAccess(SessionState.getUserContext());
		if (accessResult != ComponentAccessResult.ACCESS_ALLOWED) {
			// Current user does not have access to Homepage
			return WPAPIAccessResult.MISSING_SECURITY;
		}

		// All requirements have been met.
		return WPAPIAccessResult.ACCESS_ALLOWED;
	}

	/**
	 * <p>
	 * Creates a new instance of the MainActivity (aka Health Feed Activity) with the given context and deep link.
	 * </p>
	 *
	 * @param context  The context to create the new intent for the Health Feed Activity with.
	 * @param deepLink The deep link handler associated to the Health Feed Activity to be created.
	 * @return Returns an intent to launch the MainActivity with.
	 */
	@NonNull
	public static Intent makeHomepageIntent(@NonNull Context context, @Nullable IWPDeepLink deepLink) {
		// deepLink may be null, which yields a plain main activity intent.
		return MyChartManager.getMainActivityIntentInternal(context, deepLink);
	}

	/**
	 * <p>
	 * Sets the provided context to the provided Health Feed View.
	 * </p>
	 *
	 * @param healthFeedView A view initialized via {@link #makeHealthFeed(Context, Fragment) makeHealthFeed}.
	 * @param person         The person to set as the context for the Health Feed.
	 */
	public static void setHealthFeedContext(View healthFeedView, IWPPerson person) {
		// Nothing is done silently if the component or user context is missing, or if the person
		// does not also implement IPEPerson.
		IHomePageComponentAPI homepageComponent = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
		UserContext userContext = SessionState.getUserContext();
		if (homepageComponent != null && userContext != null && person instanceof IPEPerson) {
			homepageComponent.bindHomePageView(healthFeedView, userContext, (IPEPerson) person);
		}
	}
}
