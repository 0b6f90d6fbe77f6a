package epic.mychart.android.library.api.enums

import android.content.Context
import epic.mychart.android.library.R
import epic.mychart.android.library.springboard.BaseFeatureType

@Suppress("unused")
enum class WPAPIDeepLinkExecuteResult {
    /**
     * The deep link should execute successfully, or has executed successfully.
     */
    ExecuteSuccess,

    /**
     * The deep link has failed to execute for an unknown reason.
     */
    ExecuteFailedUnknown,

    /**
     * The deep link refers to a feature that is not supported or not enabled.
     */
    ExecuteFailedUnsupported,

    /**
     * Security is disabled in MyChart, and the deep link cannot be executed.
     */
    ExecuteFailedNoSecurity,

    /**
     * The deep link was parsed as invalid, and cannot be executed.
     */
    ExecuteFailedBadUrl,

    /**
     * The patient referred to in the deep link was not the current patient.
     */
    ExecuteFailedPatientNotCurrent,

    /**
     * The patient referred to in the deep link was not found in the account.
     */
    ExecuteFailedPatientNotFound,

    /**
     * A deep link referred to a patient who is not part of the organization that is currently logged in.
     */
    ExecuteFailedMismatchedOrganization,

    /**
     * The deep link is invalid or unsupported, and cannot be executed.
     */
    ExecuteFailedUnableToExecute,

    /**
     * The deep link is not supported for H2G.
     */
    ExecuteFailedH2GUnsupported,

    /**
     * The deep link refers to the logout feature.
     */
    ExecuteFailedLogout,

    /**
     * The deep link will execute when the pending login is complete.
     */
    ExecutePendingLogin,

    /**
     * The deep link's extra data is being retrieved from the server, and it will execute when the server responds.
     */
    ExecutePendingRetrievingData,

    /**
     * The deep link contains an external link which cannot be executed.
     */
    ExecuteFailedExternalLinkUnsupported,

    /**
     * The deep link is a push notification and its format is not compatible with this version of the SDK.
     */
    ExecuteFailedInvalidPushNotificationFormat,

    /**
     * Another deep link is already in progress, and the request was rejected.
     */
    ExecuteFailedOtherDeepLinkInProgress,

    /**
     * The deep link is a push notification, and the app's security is required to be updated.
     */
    ExecuteFailedSecurityOutOfDate,

    /**
     * The deep link is a push notification, and the app's security is being updated.
     */
    ExecutePendingUpdatedSecurity,

    /**
     * The deep link attempted to execute not on the UI thread.
     */
    ExecuteFailedNotOnUIThread;

    /**
     * Gets an error message result from the deep link, if appropriate.
     * @param context A Context with which to retrieve the error string resource.
     * @return An error message that may be displayed to a user.
     */
    fun getErrorMessage(context: Context): String {
        // Only these failure results have user-facing text; every other value, including success
        // and pending states, yields an empty string.
        return when (this) {
            ExecuteFailedUnknown, ExecuteFailedUnsupported, ExecuteFailedUnableToExecute -> context.getString(R.string.wp_deeplink_notsupported)
            ExecuteFailedNoSecurity -> context.getString(R.string.wp_deeplink_nosecurity)
            ExecuteFailedSecurityOutOfDate -> context.getString(R.string.wp_deeplink_security_out_of_date)
            else -> ""
        }
    }

    /**
     * Maps a feature type to a failure result, or null when nothing blocks it.
     */
    companion object {
        /**
         * Returns a result enumeration based on the given feature type.
         */
        @JvmStatic
        fun getResult(type: BaseFeatureType?): WPAPIDeepLinkExecuteResult? {
            // A null type is reported as an unknown failure, not as unsupported.
            if (type == null) {
                return ExecuteFailedUnknown
            }

            when {
                type == BaseFeatureType.UNSUPPORTED -> {
                    return ExecuteFailedUnsupported
                }
                type == BaseFeatureType.LOGOUT -> {
                    return ExecuteFailedLogout
                }
                !type.isSecurityEnabled -> {
                    return ExecuteFailedNoSecurity
                }
                !type.isServerSupported -> {
                    return ExecuteFailedUnsupported
                }
                // Server-unsupported and disabled features both map to ExecuteFailedUnsupported,
                // so callers cannot tell them apart.
                !type.isFeatureEnabled -> {
                    return ExecuteFailedUnsupported
                }
            }

            // Null signals that the feature passed every check; callers must not treat it as a
            // failure.
            return null
        }
    }
}
