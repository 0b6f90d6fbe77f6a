package epic.mychart.android.library.api.classes;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.listeners.IWPCampaignsEventListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPCreateCampaignsFragmentListener;
import epic.mychart.android.library.campaigns.CampaignCard;
import epic.mychart.android.library.campaigns.CampaignsService;
import epic.mychart.android.library.campaigns.PatientCampaignsFragment;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StreamUtils;

import java.util.List;

/**
 * <p>
 * The {@link WPAPICampaigns} class contains static utility methods related to campaigns.
 * </p>
 *
 */
@Deprecated
public class WPAPICampaigns {

	/**
	 * <p>
	 * Private constructor to prevent instantiation of this class.
	 * </p>
	 */
	private WPAPICampaigns() {

	}

	/**
	 * <p>
	 * Verifies that it is acceptable to get and display a Campaigns page to the current MyChart user.
	 * </p>
	 *
	 * @return Returns the access result of the Campaigns page.
	 */
	public static WPAPIAccessResult accessResultForCampaigns() {
		// Login is checked before the server feature flag, so a logged-out user gets
		// NOT_AUTHENTICATED even when the server also lacks the feature.
		if (!StreamUtils.isLoggedIn()) {
			// The user is not logged in
			return WPAPIAccessResult.NOT_AUTHENTICATED;
		}

		if (!CampaignsService.isCampaignsFeatureAvailable()) {
			// The server has not been updated for the Campaigns feature.
			return WPAPIAccessResult.MISSING_SERVER_UPDATE;
		}

		// All requirements have been met.
		return WPAPIAccessResult.ACCESS_ALLOWED;
	}

	/**
	 * <p>
	 * The campaign(s) being displayed in the provided {@link PatientCampaignsFragment} will be marked as being
	 * viewed by the patient.
	 * </p>
	 *
	 * @param campaignsComponentView The Fragment showing the campaigns.
	 */
	public static void auditVisibleCampaigns(Fragment campaignsComponentView) {
		// A fragment of any other type is ignored silently, with no error and no audit.
		if (campaignsComponentView instanceof PatientCampaignsFragment) {
			PatientCampaignsFragment cpf = (PatientCampaignsFragment) campaignsComponentView;
			cpf.auditViewedCampaigns();
		}
	}

	/**
	 * <p>
	 * Gets a {@link PatientCampaignsFragment} controller via callback which shows the Campaigns for the current patient.
	 * The current user must be authenticated.
	 * </p>
	 *
	 * @param listener An {@link IWPCreateCampaignsFragmentListener} to get callbacks for when the Campaigns have been successfully loaded or failed to be loaded.
	 */
	public static void getCampaignsController(@NonNull final IWPCreateCampaignsFragmentListener listener) {
		// This switch has no default branch, so any access result besides the three listed ends
		// here with no listener callback at all.
		switch (accessResultForCampaigns()) {
			case ACCESS_ALLOWED:
				// The campaigns are requested for the user index read now, but the patient access
				// passed to the fragment is read later, when the load completes.
				CampaignsService.getCampaigns(SessionState.getCurrentUserIndex(), new CampaignsService.CampaignsListener() {
					@Override
					public void onLoadCampaignsCompleted(List<CampaignCard> newCards) {
						// An empty list is reported as success with a null fragment, not as a
						// failure, so callers must handle onCreated(null).
						if (newCards.isEmpty()) {
							listener.onCreated(null);
						} else {
							PatientCampaignsFragment campaigns = PatientCampaignsFragment.newInstance(SessionState.getCurrentPatientAccess(), newCards);
							listener.onCreated(campaigns);
						}
					}

					@Override
					public void onLoadCampaignsFailed() {
						listener.onFailed(new WPAPIError("Server error occurred while loading campaigns", WPAPIErrorType.GENERIC_FAILURE));
					}
				});
				// Returns instead of breaking; either way nothing else runs after the asynchronous
				// request starts.
				return;

			case NOT_AUTHENTICATED:
				listener.onFailed(new WPAPIError("User not logged in", WPAPIErrorType.NOT_AUTHENTICATED));
				break;

			case MISSING_SERVER_UPDATE:
				listener.onFailed(new WPAPIError("Server not updated to use the Campaigns feature", WPAPIErrorType.MISSING_SERVER_UPDATE));
				break;
		}
	}

	/**
	 * <p>
	 * Returns the patient associated with the provided broadcast.
	 * </p>
	 *
	 * @param intent The broadcast from which to retrieve the patient.
	 * @return Returns the patient associated with the broadcast or null if the broadcast has no patient index.
	 */
	@Nullable
	public static IWPPatient getPatientFromCampaignsRefreshBroadcast(@NonNull Intent intent) {
		// The same extra key is used for the presence check and the read, so the fallback index 0
		// is never used here.
		if (intent.hasExtra("SpringboardBroadcastReceiver#EXTRA_PATIENT_INDEX")) {
			return SessionState.getPatientAccess(intent.getIntExtra("SpringboardBroadcastReceiver#EXTRA_PATIENT_INDEX", 0));
		}

		// Reached when the broadcast carries no patient index extra.
		return null;
	}

	/**
	 * Broadcast action to filter for to be notified when the patient's campaigns should be refreshed.
	 */
	public static final String PATIENT_CAMPAIGNS_REFRESH = "epic.mychart.android.library.broadcast.SpringboardBroadcastReceiver#ACTION_PATIENT_CAMPAIGNS_REFRESH";

	/**
	 * <p>
	 * Registers the provided {@link IWPCampaignsEventListener} with the provided campaigns {@link Fragment}
	 * </p>
	 *
	 * @param campaignsFragment The campaigns {@link Fragment} to register the {@link IWPCampaignsEventListener} with.
	 * @param listener  the {@link IWPCampaignsEventListener} to register
	 */
	public static void setCampaignsEventListener(@NonNull Fragment campaignsFragment, @NonNull final IWPCampaignsEventListener listener) {
		// Fragments that are not PatientCampaignsFragment are ignored silently, and the listener
		// is never registered.
		if (campaignsFragment instanceof PatientCampaignsFragment) {
			PatientCampaignsFragment campaignsController = (PatientCampaignsFragment) campaignsFragment;
			campaignsController.setDismissListener(new PatientCampaignsFragment.CampaignsDismissListener() {
				@Override
				public void onAllCampaignsDismissed() {
					listener.onAllCampaignsDismissed();
				}
			});
		}
	}
}
