/*
 * Connects the app-facing session API to the per-user component. It logs users in and out through
 * the app component, tells connection listeners when a session starts or stops, and hands
 * submitted records to the user's session queue. It registers itself as that queue's listener both
 * on construction and after every login, so queue results come back through onError and
 * onRecordProcessed. Those two methods repost the results to the main thread for the session
 * listener. A record submitted while no user is known is reported as failed instead of being
 * queued.
 */
package com.belnovel.mobile;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.record.Record;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

final class SessionImpl extends Session implements QueueListener {

    /**
     * If a user component already exists when the session is created, its queue reports back here.
     * Otherwise registration waits for startSessionWithUser.
     */
    SessionImpl(AppComponent appComponent) {
        super(appComponent);
        BelnovelLog.i("Loaded Belnovel user session");

        if (appComponent.getUserComponent() != null) {
            appComponent.getUserComponent().getSessionQueue().setQueueListener(this);
        }
    }

    /**
     * Each non-null listener gets onSessionStarted with the new user, and null entries in the set
     * are skipped.
     */
    private void fireConnectionListeners(User user) {
        Set<SessionConnectionListener> listeners = Collections.unmodifiableSet(connectionListeners);
        for (SessionConnectionListener listener : listeners) {
            if (listener != null) {
                listener.onSessionStarted(user);
            }
        }
    }

    /**
     * Listeners are told before logoutUser runs, so the user and the still-queued records they
     * receive come from the component being torn down. With no user component, nothing is notified
     * or logged out.
     */
    @Override
    public void endSession() {
        if (appComponent.getUserComponent() != null) {
            User user = appComponent.getUserComponent().getUser();
            Set<SessionConnectionListener> listeners = Collections.unmodifiableSet(connectionListeners);
            for (SessionConnectionListener listener : listeners) {
                if (listener != null) {
                    listener.onSessionStopped(user, appComponent.getUserComponent().getSessionQueue().getQueuedRecords());
                }
            }

            appComponent.logoutUser();
            BelnovelLog.i("Belnovel user session ended");
        }
    }

    /**
     * Gives an empty list when no user component exists, so callers never get null.
     */
    @Override
    public List<Record> getQueuedRecords() {
        if (getUserComponent() != null) {
            return getUserComponent().getSessionQueue().getQueuedRecords();
        }
        return Collections.emptyList();
    }

    /**
     * The listener is read once here and captured, so the posted task calls that same instance.
     * Nothing is posted while callbacks are silenced. Posting to the main looper lets the queue
     * report from any thread while the listener always runs on the main thread.
     */
    @Override
    public void onError(final Record record, final Throwable e) {
        final SessionListener listener = sessionListener.get();
        if (listener != null && !callbacksAreSilenced()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.didFailToSubmitRecord(record, new Error(e));
                }
            });
        }
    }

    /**
     * Same delivery rules as onError, for a record the server accepted.
     */
    @Override
    public void onRecordProcessed(final Record record) {
        final SessionListener listener = sessionListener.get();
        if (listener != null && !callbacksAreSilenced()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.didSubmitRecord(record);
                }
            });
        }
    }

    /**
     * An existing session is ended first, so stop listeners hear about the old user before start
     * listeners hear about the new one.
     */
    @Override
    public void startSessionWithUser(User user) {
        if (getUserComponent() != null) {
            endSession();
        }

        appComponent.loginUser(user);
        // loginUser sets up a new user component with its own queue, so the listener has to be
        // registered again here.
        if (appComponent.getUserComponent() != null) {
            appComponent.getUserComponent().getSessionQueue().setQueueListener(this);
        }
        fireConnectionListeners(user);

        BelnovelLog.i("Belnovel User session started");
        BelnovelLog.d(user.toString());
    }

    /**
     * Same as submitting with no image.
     */
    @Override
    public void submitRecord(Record record) {
        submitRecord(record, null);
    }

    /**
     * Acts only when records is non-null and a user component exists. The whole collection goes to
     * the queue in one queueRecords call.
     */
    @Override
    public void submitRecords(Collection<Record> records) {
        if (records != null && getUserComponent() != null) {
            BelnovelLog.d("submitted records size is " + records.size());
            if (getUser() == null) {
                for (Record r : records) {
                    onError(r, new InvalidUserException("Invalid User"));
                    return;
                }
                BelnovelLog.d("Queued records size is " + getUserComponent().getSessionQueue().getQueuedRecords().size());
            }

            getUserComponent().getSessionQueue().queueRecords(records);
        }
    }

    @Override
    public void submitRecord(Record record, Bitmap bitmap) {
        // With no user the record is not queued, and the failure goes through onError, so the
        // session listener hears of it on the main thread.
        if (getUser() == null) {
            onError(record, new InvalidUserException("Invalid User"));
            return;
        }
        getUserComponent().getSessionQueue().queueRecord(record, bitmap);
    }

}
