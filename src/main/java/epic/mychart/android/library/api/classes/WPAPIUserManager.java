package epic.mychart.android.library.api.classes;

import androidx.annotation.Nullable;

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPUser;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.utilities.Session;

public final class WPAPIUserManager {
    private WPAPIUserManager() {
        //no op
    }

    /**
     * Get the current user associated with the API. Returns null if there was currently no user
     */
    @Nullable
    public static IWPUser getUser() {
        // This is the same object the authentication status is derived from, so a non-null user
        // does not mean the session is still active.
        return Session.getAuthenticateResponse();
    }

    /**
     * Gets the authentication status of the user.
     * @return The current authentication status of the user
     */
    public static WPAPIAuthenticationStatus getAuthenticationStatus() {
        // An elapsed idle timeout reports NOT_AUTHENTICATED even while a stored authentication
        // response still exists.
        if (Session.getAuthenticateResponse() == null || IdleTimeoutManager.isTimeoutElapsed()) {
            return WPAPIAuthenticationStatus.NOT_AUTHENTICATED;
        }

        // The response is read a second time; between the two reads it is assumed to stay
        // non-null.
        return Session.getAuthenticateResponse().isFullyAuthenticated() ? WPAPIAuthenticationStatus.FULLY_AUTHENTICATED : WPAPIAuthenticationStatus.LIMITED_AUTHENTICATION;
    }
}
