/*
 * Abstract base of the user session, with a lazily created SessionImpl singleton that can exist
 * only once the SDK has an app component. It holds the listener state subclasses share, including
 * a silencing flag they consult before calling the session listener, and forwards peripheral data
 * reads and writes to the app's SessionStorage. User-specific parts come from the app component's
 * current user component, so getUser returns null while no user is bound.
 */
package com.belnovel.mobile;

import android.graphics.Bitmap;

import com.belnovel.mobile.record.Record;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * <p>The logged-in user's session with the Belnovel service: records submitted here are queued,
 * stored and uploaded for that user.</p>
 */
public abstract class Session {

    static Session instance;

    protected final AppComponent appComponent;
    protected final Set<SessionConnectionListener> connectionListeners = new CopyOnWriteArraySet<>();
    /**
     * Starts as an empty reference so code can call get() without a null check; get() returns null
     * when no listener is set or the listener has been collected.
     */
    protected WeakReference<SessionListener> sessionListener = new WeakReference<>(null);
    /**
     * volatile so a change made on one thread is seen by the threads delivering results.
     */
    private volatile boolean callbacksSilenced = false;

    protected Session(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    /**
     * The session of the initialized SDK; null until {@link BelnovelMobile#initialize} has run.
     */
    public static synchronized Session getInstance() {
        // synchronized so concurrent first calls create a single SessionImpl.
        if (instance == null) {
            AppComponent appComponent = BelnovelMobile.getInstance().getAppComponent();
            // Nothing is cached while the SDK is uninitialized, so the first call after initialize
            // still creates the session.
            if (appComponent == null) {
                return null;
            }
            instance = new SessionImpl(appComponent);
        }
        return instance;
    }

    /**
     * True when the SDK is initialized and a user is logged in.
     */
    public static boolean isValid() {
        Session session = getInstance();
        // Both checks are needed: the session exists as soon as the SDK is initialized, but the
        // user comes from the user component, which may be absent.
        return session != null && session.getUser() != null;
    }

    public abstract void startSessionWithUser(User user);

    public abstract void endSession();

    public abstract void submitRecord(Record record);

    public abstract void submitRecord(Record record, Bitmap bitmap);

    public abstract void submitRecords(Collection<Record> records);

    public abstract List<Record> getQueuedRecords();

    public User getUser() {
        UserComponent userComponent = getUserComponent();
        return userComponent != null ? userComponent.getUser() : null;
    }

    UserComponent getUserComponent() {
        return appComponent.getUserComponent();
    }

    public void addSessionConnectionListener(SessionConnectionListener listener) {
        connectionListeners.add(listener);
    }

    /**
     * Held weakly, so the session does not keep a screen alive.
     */
    public void setSessionListener(SessionListener listener) {
        // Replaces any earlier listener; the caller must keep its own strong reference, or the
        // listener may be collected and its events silently dropped.
        sessionListener = new WeakReference<>(listener);
    }

    /**
     * While silenced, the session listener is not told about submitted or failed records.
     */
    public void setCallbacksSilenced(boolean silenced) {
        callbacksSilenced = silenced;
    }

    protected boolean callbacksAreSilenced() {
        return callbacksSilenced;
    }

    public ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> getDataForBluetoothPeripheralID(Integer peripheralID) {
        return appComponent.getAppStorage().getDataForBluetoothPeripheralID(peripheralID);
    }

    /**
     * Stored and saved at once, so pairing data survives a restart.
     */
    public void setDataForBluetoothPeripheral(Integer peripheralID, ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> data) {
        SessionStorage storage = appComponent.getAppStorage();
        storage.setDataForBluetoothPeripheral(peripheralID, data);
        storage.save();
    }

    /**
     * Told when a user's session starts and stops.
     */
    public interface SessionConnectionListener {
        void onSessionStarted(User user);

        void onSessionStopped(User user, List<Record> pendingRecords);
    }

    /**
     * Told, on the main thread, how each submitted record fared.
     */
    public interface SessionListener {
        void didSubmitRecord(Record record);

        void didFailToSubmitRecord(Record record, Error error);
    }
}
