package epic.mychart.android.library.utilities;

/**
 * The name many callers use for the session store, {@link Session}.
 */
public final class SessionState extends Session {
    private SessionState() {
    }
}
