package epic.mychart.android.library.api.classes;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnCreateCareTeamFragmentListener;
import epic.mychart.android.library.clinical.ClinicalInfoService;
import epic.mychart.android.library.components.ComponentHostFragment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.CareTeamFragment;
import epic.mychart.android.library.utilities.StreamUtils;

import java.util.List;

/**
 * The {@link WPAPICareTeam} class contains static utility methods related to Care Team.
 * Verify that a user has access to the Care Team feature before presenting it.
 */
public class WPAPICareTeam {

	/**
	 * Private constructor to prevent instantiation of this class.
	 */
	private WPAPICareTeam() {

	}

	/**
	 * Verifies that it is acceptable to get and display a Care Team to the current MyChart user.
	 *
	 * @return Returns the access result of the Care Team feature.
	 */
	public static WPAPIAccessResult accessResultForCareTeam() {
		// The order of these checks decides which result is reported when several requirements
		// fail: login first, then the server update, then security.
		if (!StreamUtils.isLoggedIn()) {
			// The user is not logged in
			return WPAPIAccessResult.NOT_AUTHENTICATED;
		}

		if (!ClinicalInfoService.isClinicalInfoAvailable()) {
			// The server has not been updated for this feature.
			return WPAPIAccessResult.MISSING_SERVER_UPDATE;
		}

		// This check runs only after clinical info is known to be available.
		if (!ClinicalInfoService.isProviderWidgetEnabled()) {
			// The current user has not been properly security point checked for Care Team support.
			return WPAPIAccessResult.MISSING_SECURITY;
		}

		// All requirements have been met.
		return WPAPIAccessResult.ACCESS_ALLOWED;
	}

	/**
	 * Broadcast action sent when the Care Team widget needs to be reloaded.
	 */
	public static final String CARE_TEAM_WIDGET_NEED_RELOADED = "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_RELOAD_CARE_TEAM_WIDGET";

	/**
	 * Returns the name of the MyChart feature associated with the Care Team.
	 *
	 * @return Returns the MyChart feature name associated with Care Team.
	 */
	@NonNull
	public static String getMyChartNowFeatureName() {
		return BaseFeatureType.CARE_TEAM.getActivityDescriptor();
	}

	/**
	 * Gets a {@link CareTeamFragment} controller via callback which shows the Care Team for the current user.
	 * The current user must be authenticated.
	 *
	 * @param listener An {@link IWPOnCreateCareTeamFragmentListener} to get a callback for when the Care Team has been successfully loaded or failed to be loaded.
	 */
	public static void makeCareTeamFragment(@NonNull final IWPOnCreateCareTeamFragmentListener listener) {
		// Any result other than the three named cases, including MISSING_SECURITY, falls into the
		// default branch.
		switch (accessResultForCareTeam()) {
			case ACCESS_ALLOWED:
				ClinicalInfoService.fetchCareTeamDefault(new ClinicalInfoService.CareTeamCallback() {
					@Override
					public void onGetCareTeam(List<Provider> providers, List<OrganizationInfo> teams) {
						// Having no providers yields onCreated(null) even when teams is not empty.
						if (providers.isEmpty()) {
							listener.onCreated(null);
						} else {
							CareTeamFragment careTeamFragment =  CareTeamFragment.newInstance(providers, teams);
							// The fragment reaches the caller wrapped in a component host, not as
							// the raw CareTeamFragment.
							listener.onCreated(ComponentHostFragment.wrapInComponentFragment(careTeamFragment));
						}
					}

					@Override
					public void onNotGetCareTeam() {
						listener.onFailed(new WPAPIError("Server error occurs while getting providers", WPAPIErrorType.GENERIC_FAILURE));
					}
				});
				break;

			case NOT_AUTHENTICATED:
				listener.onFailed(new WPAPIError("User not logged in", WPAPIErrorType.NOT_AUTHENTICATED));
				break;

			case MISSING_SERVER_UPDATE:
				listener.onFailed(new WPAPIError("Server not updated to use Care Team feature", WPAPIErrorType.MISSING_SERVER_UPDATE));
				break;

			default:
				listener.onFailed(new WPAPIError("Care Team security point is missing", WPAPIErrorType.MISSING_SECURITY));
				break;
		}
	}

}
