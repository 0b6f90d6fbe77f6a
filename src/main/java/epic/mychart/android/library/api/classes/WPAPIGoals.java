package epic.mychart.android.library.api.classes;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnCreateGoalsFragmentListener;
import epic.mychart.android.library.clinical.ClinicalInfoService;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.springboard.PatientGoalsFragment;
import epic.mychart.android.library.utilities.StreamUtils;

import java.util.List;

/**
 * <p>
 * The {@link WPAPIGoals} class contains static utility methods related to Goals.
 * </p>
 * <p>
 * Verify that a user has access to the Goal feature before presenting it.
 * </p>
 *
 */
public class WPAPIGoals {

	/**
	 * <p>
	 * Private constructor to prevent instantiation of this class.
	 * </p>
	 */
	private WPAPIGoals() {

	}

	/**
	 * <p>
	 * Verifies that it is acceptable to get and display Goals to the current MyChart user.
	 * </p>
	 *
	 * @return Returns the access result of the Goals feature.
	 */
	@NonNull
	public static WPAPIAccessResult accessResultForGoals() {
		if (!StreamUtils.isLoggedIn()) {
			// The user is not logged in
			return WPAPIAccessResult.NOT_AUTHENTICATED;
		}

		if (!ClinicalInfoService.isClinicalInfoAvailable()) {
			// The server has not been updated for this feature.
			return WPAPIAccessResult.MISSING_SERVER_UPDATE;
		}

		if (!ClinicalInfoService.isGoalsReviewEnabled()) {
			// The current user has not been properly security point checked for Goals support.
			return WPAPIAccessResult.MISSING_SECURITY;
		}

		// All requirements have been met.
		return WPAPIAccessResult.ACCESS_ALLOWED;
	}

	/**
	 * <p>
	 * Gets a {@link PatientGoalsFragment} controller via callback which shows the Goals for the current user.
	 * The current user must be authenticated.
	 * </p>
	 *
	 * @param fragmentCreation An {@link IWPOnCreateGoalsFragmentListener} to get a callback for when the Goals has been successfully loaded or failed to be loaded.
	 */
	public static void makeGoalsFragment(@NonNull final IWPOnCreateGoalsFragmentListener fragmentCreation) {
		// The order of checks decides which single result is reported: login, then server update,
		// then the goals-review security check.
		switch (WPAPIGoals.accessResultForGoals()) {
			case ACCESS_ALLOWED:
				// An empty condition string is passed to fetch the goals.
				ClinicalInfoService.fetchGoalsForCondition("", new ClinicalInfoService.GoalsCallback() {
					@Override
					public void onGetGoals(List<Goal> goals, boolean areCareTeamGoals) {
						// No goals gives onCreated(null), a success with nothing to show.
						if (goals.isEmpty()) {
							fragmentCreation.onCreated(null);
						} else {
							PatientGoalsFragment goalsFragment = PatientGoalsFragment.newInstance(goals);
							fragmentCreation.onCreated(goalsFragment);
						}
					}

					@Override
					public void onNotGetGoals() {
						fragmentCreation.onFailed(new WPAPIError("Server error occurs while getting goals", WPAPIErrorType.GENERIC_FAILURE));
					}
				});
				break;
			case NOT_AUTHENTICATED:
				fragmentCreation.onFailed(new WPAPIError("User not logged in", WPAPIErrorType.NOT_AUTHENTICATED));
				break;
			case MISSING_SERVER_UPDATE:
				fragmentCreation.onFailed(new WPAPIError("Server not updated to use Goals feature", WPAPIErrorType.MISSING_SERVER_UPDATE));
				break;
			// Handles MISSING_SECURITY and any other result, and is the last case, so it needs no
			// break.
			default:
				fragmentCreation.onFailed(new WPAPIError("Goals security point is missing", WPAPIErrorType.MISSING_SECURITY));
		}
	}
}
