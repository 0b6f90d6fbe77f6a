/*
 * Adds no members and can't be instantiated; every call through it goes to Session.
 */
package epic.mychart.android.library.utilities;

/**
 * The name some callers use for the patient members of {@link Session}.
 */
public final class PatientAccessUtil extends Session {
    private PatientAccessUtil() {
    }
}
