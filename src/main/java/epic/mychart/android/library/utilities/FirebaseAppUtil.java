/*
 * Returns the default Firebase app, initializing it from the context only when no app has been
 * initialized yet.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Gives the app's Firebase app, set up on first use.
 */
public final class FirebaseAppUtil {
    private FirebaseAppUtil() {
    }

    /**
     * @return The Firebase app, or null if the app has no Firebase configuration.
     */
    public static FirebaseApp getFirebaseApp(Context context) {
        // Checking getApps first keeps initializeApp from running a second time once any app
        // exists.
        if (!FirebaseApp.getApps(context).isEmpty()) {
            return FirebaseApp.getInstance();
        }
        return FirebaseApp.initializeApp(context);
    }
}
