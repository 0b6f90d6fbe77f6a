/*
 * Asks ExtensibilityService for a URL for a command id on behalf of a patient and relays the
 * outcome to an IWPFDILinkListener, returning the AsyncTask the service hands back. The class has
 * only static members.
 */
package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.listeners.IWPFDILinkListener;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.ExtensibilityService;
import epic.mychart.android.library.springboard.GetExtensibleLinkResponse;

import java.util.Map;

public class WPAPIFDILink {

	@NonNull
	public static AsyncTask getUrlString(@NonNull Context context, @NonNull IWPPatient patient, @NonNull String commandId, @NonNull final IWPFDILinkListener listener) {
		// Passes null for args, so the request is built from the patient and command id alone.
		return getUrlString(context, patient, commandId, null, listener);
	}

	@NonNull
	public static AsyncTask getUrlString(@NonNull Context context, @NonNull IWPPatient patient, @NonNull String commandId, @Nullable Map<String, String> args, @NonNull final IWPFDILinkListener listener) {

		// The command id is wrapped as a CustomFeature through fromUrl with false, and null is
		// passed as the last argument.
		return ExtensibilityService.getExtensibleLinkFromMap(context, patient, CustomFeature.fromUrl(commandId, false), args, new ExtensibilityService.ExtensibleLinkListener() {
			@Override
			public void onFailGetExtensibleLink(ServerResponse errorMessage) {
				// The ServerResponse is not forwarded: every failure reaches the listener as
				// GENERIC_FAILURE with a fixed message and no exception.
				listener.didFailToGetUrl(new WPAPIError("Failed to get extensible link", WPAPIErrorType.GENERIC_FAILURE));
			}

			@Override
			public void onGetExtensibleLink(GetExtensibleLinkResponse response) {

				// The response URL goes to the listener unchanged.
				listener.didGetUrlString(response.getUrl());
			}
		}, null);
	}

	private WPAPIFDILink() {

	}
}
