package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.api.interfaces.listeners.IWPPersonManagerListener;
import epic.mychart.android.library.personalize.PersonalPreferences;
import epic.mychart.android.library.personalize.PersonalPreferencesService;
import epic.mychart.android.library.personalize.PersonalPreferencesService.PersonalPreferencesServiceHelper;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>WPAPIPersonManager exposes functions for managing the current {@link IWPPerson} list.</p>
 */
public class WPAPIPersonManager {

    private WPAPIPersonManager() {
    }

    /**
     * Package-private utility method to dispatch onColorSetForPerson calls to the listener.
     */
    static void invokeColorListener(final IWPPersonManagerListener listener, final IWPPerson person, final WPAPIError error) {
        // These package-private wrappers let other classes in this package reuse the null-safe
        // notification helpers.
        notifyColorSet(listener, person, error);
    }

    /**
     * Package-private utility method to dispatch onNicknameSetForPerson calls to the listener.
     */
    static void invokeNicknameListener(final IWPPersonManagerListener listener, final IWPPerson person, final WPAPIError error) {
        notifyNicknameSet(listener, person, error);
    }

    /**
     * Package-private utility method to dispatch onPhotoSetForPerson calls to the listener.
     */
    static void invokePhotoListener(final IWPPersonManagerListener listener, final IWPPerson person, final WPAPIError error) {
        notifyPhotoSet(listener, person, error);
    }

    /**
     * Whether the current manager can change color for the current logged in user.
     *
     * @return Whether the current manager can change color for the current logged in user.
     */
    public static boolean canSetColors() {
        // Every capability check first needs homepage access, so the other checks fail while the
        // homepage is not available.
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return false;
        }

        // This is decided by the logged-in user's own PERSONALIZE flag, not by the person being
        // edited.
        return Session.matchesPatient("PERSONALIZE", Session.getUserAsPatient());
    }

    /**
     * Whether the current manager can change display name for the current logged in user.
     *
     * @return Whether the current manager can change the display name for the current logged in user.
     */
    public static boolean canSetNicknames() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return false;
        }

        return Session.matchesPatient("PERSONALIZE", Session.getUserAsPatient());
    }

    /**
     * Whether the current manager can upload photo for the current logged in user.
     *
     * @return Whether the current manager can upload a photo for the current logged in user.
     */
    public static boolean canSetPhotos() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return false;
        }

        boolean canPersonalize = Session.matchesPatient("PERSONALIZE", Session.getUserAsPatient());
        boolean canUploadPhoto = Session.matchesPatient("PHOTOUPLOAD", Session.getUserAsPatient());
        // A photo needs both flags; PHOTOUPLOAD alone is not enough.
        return canPersonalize && canUploadPhoto;
    }

    /**
     * Private utility method to send the set color to the listener, but to no one else.
     */
    private static void notifyColorSet(final IWPPersonManagerListener listener, final IWPPerson person, final WPAPIError error) {
        // The listener is optional; a null listener makes every notification a no-op.
        if (listener != null) {
            listener.onColorSetForPerson(person, error);
        }
    }

    /**
     * Private utility method to send the set nickname to the listener, but to no one else.
     */
    private static void notifyNicknameSet(final IWPPersonManagerListener listener, final IWPPerson person, final WPAPIError error) {
        if (listener != null) {
            listener.onNicknameSetForPerson(person, error);
        }
    }

    /**
     * Private utility method to send the set photo to the listener, but to no one else.
     */
    private static void notifyPhotoSet(final IWPPersonManagerListener listener, final IWPPerson person, final WPAPIError error) {
        if (listener != null) {
            listener.onPhotoSetForPerson(person, error);
        }
    }

    /**
     * Retrieve the color resources for the server.
     *
     * @param context The current Android context
     * @return The color resources for the server.
     */
    public static int[] getAvailableColors(Context context) {
        // This assumes a loaded server; with no session server it throws rather than returning an
        // empty array.
        return Session.getServer().getBrandingConfig().getColors(context);
    }

    /**
     * The current person on the display, null if none.
     *
     * @return The {@link IWPPerson} currently being shown on the display.
     */
    public static IWPPerson getCurrentPerson() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return Session.getCurrentPerson();
    }

    /**
     * <p>Retrieve the list of {@link IWPPerson} that current user can access</p>
     *
     * @return The list of {@link IWPPerson} that a user can switch back and forth on MyChart app.
     * {@code null} will be returned when the homepage is not accessible.
     */
    public static List<IWPPerson> getPersonList() {
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        List<IWPPerson> r = new ArrayList<IWPPerson>();
        // Every IPEPerson in the user context is assumed to also implement IWPPerson; any other
        // type throws a ClassCastException.
        for (IPEPerson p : Session.getUserContext().getPersonList()) {
            r.add((IWPPerson) p);
        }

        return r;
    }

    /**
     * Allows the developer to set the user's personalization color on the server.
     *
     * @param context  The current Android context
     * @param colorIdx An index into {@link #getAvailableColors(Context)}.
     * @param person   {@link IWPPerson} to set color for
     */
    public static void setColor(final Context context, int colorIdx,
                                final IWPPerson person, final IWPPersonManagerListener listener) {
        if (!canSetColors()) {
            notifyColorSet(listener, person, new WPAPIError("Invalid access", WPAPIErrorType.MISSING_SECURITY));
            return;
        }

        // The resolved value is what gets stored, and 0 is treated as "no valid color" for this
        // index.
        int resolvedIndex = Session.getServer().getBrandingConfig().resolveColor(context, colorIdx);
        if (resolvedIndex == 0) {
            notifyColorSet(listener, person, new WPAPIError("Invalid color", WPAPIErrorType.GENERIC_FAILURE));
            return;
        }

        // The person is cast to IPEPerson, so an IWPPerson that is not also an IPEPerson throws a
        // ClassCastException.
        final PersonalPreferences preferences = new PersonalPreferences(context, (IPEPerson) person);
        preferences.setColorIndex(resolvedIndex);

        PersonalPreferencesServiceHelper.savePreferences(
                Collections.singletonList(preferences),
                new PersonalPreferencesService.SaveResultListener() {
                    @Override
                    public void onSuccess() {
                        // Local preferences are saved only after the server accepts them, so a
                        // failed request leaves the local state unchanged.
                        preferences.save();
                        invokeColorListener(listener, person, null);
                    }

                    @Override
                    public void onFailure() {
                        WPAPIError wpapiError = new WPAPIError("Request server error", WPAPIErrorType.GENERIC_FAILURE);
                        invokeColorListener(listener, person, wpapiError);
                    }
                });
    }

    /**
     * Sets an {@link IWPPerson} as the current person.
     *
     * @param context Android context
     * @param person  The desired new person to display
     */
    public static void setCurrentPerson(Context context, IWPPerson person) {
        if (WPAPIHomepage.accessResultForHomepage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return;
        }

        int patientIndex;
        // Non-patient persons map to -1, which is passed to switchUser as is.
        if (person instanceof IWPPatient) {
            patientIndex = Session.indexOfPatient((IWPPatient) person);
        } else {
            patientIndex = -1;
        }
        Session.switchUser(context, patientIndex);

    }

    /**
     * Sets the user's display name.
     *
     * @param context Current Android context
     * @param name    The new nickname, or null
     * @param person  The {@link IWPPerson} to set the nickname for
     */
    public static void setNickname(final Context context, String name,
                                   final IWPPerson person, final IWPPersonManagerListener listener) {
        if (!canSetNicknames()) {
            notifyNicknameSet(listener, person, new WPAPIError("Invalid access", WPAPIErrorType.MISSING_SECURITY));
            return;
        }

        // Null is allowed and passed through; the length limit is checked on the raw string, with
        // no trimming.
        if (name != null && name.length() > 20) {
            notifyNicknameSet(listener, person, new WPAPIError("Nickname too long", WPAPIErrorType.GENERIC_FAILURE));
            return;
        }

        final PersonalPreferences preferences = new PersonalPreferences(context, (IPEPerson) person);
        preferences.setNickname(name);

        PersonalPreferencesServiceHelper.savePreferences(
                Collections.singletonList(preferences),
                new PersonalPreferencesService.SaveResultListener() {
                    @Override
                    public void onSuccess() {
                        preferences.save();
                        invokeNicknameListener(listener, person, null);
                    }

                    @Override
                    public void onFailure() {
                        WPAPIError wpapiError = new WPAPIError("Request server error", WPAPIErrorType.GENERIC_FAILURE);
                        invokeNicknameListener(listener, person, wpapiError);
                    }
                });
    }

    /**
     * Allows the developer to set an image as the user's photo.
     *
     * @param context The current Android context
     * @param image   The image to set as a photo. This value may be null to clear the photo.
     * @param person  The {@link IWPPerson} to set the photo for
     */
    public static void setPhoto(final Context context, final Bitmap image,
                                final IWPPerson person, final IWPPersonManagerListener listener) {
        if (!canSetPhotos()) {
            notifyPhotoSet(listener, person, new WPAPIError("Invalid access", WPAPIErrorType.MISSING_SECURITY));
            return;
        }

        final PersonalPreferences preferences = new PersonalPreferences(context, (IPEPerson) person);
        // A null image deletes the photo rather than being rejected.
        if (image != null) {
            preferences.setPhoto(image);
        } else {
            preferences.deletePhoto();
        }

        PersonalPreferencesServiceHelper.savePreferences(
                Collections.singletonList(preferences),
                new PersonalPreferencesService.SaveResultListener() {
                    @Override
                    public void onSuccess() {
                        // Same order as setColor: the local save only follows a server success.
                        preferences.save();
                        invokePhotoListener(listener, person, null);
                    }

                    @Override
                    public void onFailure() {
                        WPAPIError wpapiError = new WPAPIError("Request server error", WPAPIErrorType.GENERIC_FAILURE);
                        invokePhotoListener(listener, person, wpapiError);
                    }
                });
    }
}
