package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnChangeColorListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnChangeNicknameListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnChangePhotoListener;
import epic.mychart.android.library.personalize.PatientPersonalizer;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>WPAPIPatientManager exposes functions for managing the current {@link IWPPatient} list.</p>
 */
@Deprecated
public final class WPAPIPatientManager {

    private WPAPIPatientManager() {
    }

    /**
     * Test if current manager can change color
     */
    public static boolean canSetColor() {
        return PatientPersonalizer.isEnabled();
    }

    /**
     * Test if current manager can change display name
     */
    public static boolean canSetNickname() {
        return PatientPersonalizer.isPersonalizeEnabled();
    }

    /**
     * Test if current manager can upload photo
     */
    public static boolean canSetPhoto() {
        return PatientPersonalizer.isPhotoUploadEnabled();
    }

    /**
     * Get the current {@link IWPPatient} on the display, {@code null} if none.
     */
    public static IWPPatient getCurrentPatient() {
        // Returns the session's current patient directly, with no access check.
        return Session.getCurrentPatientAccess();
    }

    /**
     * <p>Retrieve the list of {@link IWPPatient} that current user can access</p>
     *
     * @return The list of patients that a user can switch back and forth on MyChart app.
     * An empty list will be returned when there are no patients.
     */
    public static List<IWPPatient> getPatients() {
        List patients = Session.getPatientAccesses();
        // Both null and empty give the shared immutable empty list, so callers must not add to the
        // result.
        if (patients == null || patients.isEmpty()) {
            return Collections.emptyList();
        }
        // A copy is returned, so changes to it do not affect the session's list.
        return new ArrayList<IWPPatient>(patients);
    }

    /**
     * Set patient color for a user
     *
     * @param patient  {@link IWPPatient} to set color for
     * @param colorIdx Color index in all allowed color list
     */
    public static void setColor(IWPPatient patient, int colorIdx,
                                final IWPOnChangeColorListener listener) {
        // Fails with MISSING_SECURITY before any request; the listener is optional throughout.
        if (!canSetColor()) {
            // fail fast
            if (listener != null) {
                listener.onFailed(
                        new WPAPIError("Invalid access", WPAPIErrorType.MISSING_SECURITY));
            }
            return;
        }

        PatientPersonalizer.updatePatientStatus(patient, colorIdx,
                new PatientPersonalizer.PatientFlagListener() {
                    @Override
                    public void onFailed() {
                        if (listener != null) {
                            listener.onFailed(
                                    new WPAPIError("Fail to set color",
                                            WPAPIErrorType.GENERIC_FAILURE));
                        }
                    }

                    @Override
                    public void onSucceeded() {
                        if (listener != null) {
                            listener.onSucceeded();
                        }
                    }
                });
    }

    /**
     * Set the {@link IWPPatient} to display
     *
     * @param patient The {@link IWPPatient} you need to switch to display
     */
    public static void setCurrentPatient(Context context, IWPPatient patient) {
        // Patients not in the session list are ignored silently; matching uses the patients'
        // equals.
        int desIdx = getPatients().indexOf(patient);
        if (desIdx >= 0) {
            Session.switchUser(context, desIdx);
        }
    }

    /**
     * Set patient nickname
     *
     * @param patient  {@link IWPPatient} to set nickname to
     * @param nickname The nickname the {@link IWPPatient} owner likes to assign. The max length is
     *                 20 and the string will be trimmed. Please make sure the nickname does not have
     *                 leading space, trailing space and more than 20 characters before call this
     *                 method.
     */
    public static AsyncTask setNickname(IWPPatient patient, String nickname,
                                        final IWPOnChangeNicknameListener listener) {
        if (!canSetNickname()) {
            // fail fast
            if (listener != null) {
                listener.onFailed(
                        new WPAPIError("Invalid access", WPAPIErrorType.MISSING_SECURITY));
            }
            return null;
        }

        // Length is checked before trimming, so a name whose trimmed text is 20 characters or
        // fewer but raw text is longer is still rejected. A null nickname throws a
        // NullPointerException here.
        if (nickname.length() > 20) {
            if (listener != null) {
                listener.onFailed(
                        new WPAPIError("Nickname more than 20 characters",
                                WPAPIErrorType.GENERIC_FAILURE));
            }
            return null;
        }

        String str = nickname.trim();
        // The check is on the untrimmed nickname, so a nickname of only spaces is not replaced by
        // the patient name and an empty str is sent instead.
        if (TextUtils2.isEmpty(nickname)) {
            str = patient.getName().trim();

            // Example: a 25-character patient name is cut to its first 20 characters, then trimmed
            // again in case the cut ends on a space.
            if (str.length() > 20) {
                // ensure max length
                str = str.substring(0, 20).trim();
            }
        }

        // The returned task may be null only on the early failures above.
        return PatientPersonalizer.setPatientDisplayName(patient, str,
                new PatientPersonalizer.DisplayNameListener() {
                    @Override
                    public void onFailed() {
                        if (listener != null) {
                            listener.onFailed(new WPAPIError("Fail to set nickname",
                                    WPAPIErrorType.GENERIC_FAILURE));
                        }
                    }

                    @Override
                    public void onSucceeded() {
                        if (listener != null) {
                            listener.onSucceeded();
                        }
                    }
                });
    }

    /**
     * Set patient photo
     *
     * @param context The current Android context
     * @param patient {@link IWPPatient} to set photo to
     * @param uri     Photo picture uri
     */
    public static AsyncTask setPhoto(Context context, IWPPatient patient, Uri uri,
                                     final IWPOnChangePhotoListener listener) {
        // The fail-fast path reports MISSING_SECURITY and returns null instead of a task.
        if (!canSetPhoto()) {
            if (listener != null) {
                listener.onFailed(new WPAPIError("Invalid access", WPAPIErrorType.MISSING_SECURITY));
            }
            return null;
        }

        return PatientPersonalizer.setPatientPhoto(context, patient, uri,
                new PatientPersonalizer.PhotoListener() {
                    @Override
                    public void onFailed() {
                        if (listener != null) {
                            listener.onFailed(new WPAPIError("Fail to set photo",
                                    WPAPIErrorType.GENERIC_FAILURE));
                        }
                    }

                    @Override
                    public void onSucceeded() {
                        if (listener != null) {
                            listener.onSucceeded();
                        }
                    }
                });
    }
}
