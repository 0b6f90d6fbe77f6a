/*
 * Collects per-element status changes and sends them to the education service in batches, with at
 * most one request in flight. Three maps keyed by element key hold status codes: recorded but
 * unsent, in the current request, and accepted by the service. recordStatus stores a change only
 * if it differs from the in-flight or accepted status. It then either flushes at once, when more
 * than 20 changes are pending, or restarts a 5-second Timer that flushes later. A flush posts
 * sendStatuses to the main looper, which moves the pending statuses into the submitted map and
 * sends them. Success moves them into the accepted map, while failure returns them to pending and,
 * for retrying flushes, schedules another attempt.
 */
package com.brivitra.patientengagement.education.book;

import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.EducationServiceProvider;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.models.EducationElement;
import com.brivitra.patientengagement.education.models.EducationStatusUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Internal class to manage the batching and sending of status updates.
 */
class StatusUpdateBatcher {
    /**
     * Status codes recorded but not yet sent. A key appears here only when its status differs from
     * the one in flight or the one already accepted.
     */
    private Map pendingStatuses;
    /**
     * Statuses in the request now in flight. While this map is non-empty, flush and sendStatuses
     * start no new request.
     */
    private Map submittedStatuses;
    /**
     * Statuses the service has accepted. Recording the same status again for a key found only here
     * creates no pending change.
     */
    private Map loadedStatuses;

    private final EncounterContext encounterContext;

    private TimerTask flushTask;
    private Timer flushTimer;
    /**
     * Once stop sets this, scheduleFlush schedules nothing more. Calls from the timer thread and
     * from web-service callbacks see the change because the field is volatile.
     */
    private volatile boolean stopped;

    StatusUpdateBatcher(EncounterContext encounterContext) {
        pendingStatuses = new HashMap();
        submittedStatuses = new HashMap();
        loadedStatuses = new HashMap();
        flushTimer = new Timer();
        this.encounterContext = encounterContext;
    }

    /**
     * Cases: a send is in flight, so a retrying flush tries again in 5 s and a plain one does
     * nothing; nothing is pending, so it does nothing; otherwise the send is posted to the main
     * looper, whatever the calling thread. The timer thread is one such caller.
     */
    private synchronized void flush(final boolean retry) {
        // Any timed flush is cancelled first, because this flush replaces it. In the in-flight
        // case, retry puts a new one back.
        cancelScheduledFlush();
        if (!submittedStatuses.isEmpty()) {
            if (retry) {
                scheduleFlush();
            }
        } else if (pendingStatuses.isEmpty()) {
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sendStatuses(retry);
                }
            });
        }
    }

    private synchronized void sendStatuses(final boolean retry) {
        // An earlier posted send may already have taken the pending statuses.
        if (!submittedStatuses.isEmpty() || pendingStatuses.isEmpty()) {
            return;
        }
        // The request carries one update per pending key. The same pairs go into submittedStatuses
        // so the callbacks know what this request covered.
        List updates = new ArrayList();
        for (Map.Entry e : (Set<Map.Entry>) pendingStatuses.entrySet()) {
            updates.add(new EducationStatusUpdate((String)e.getKey(), (String)e.getValue()));
            submittedStatuses.put((String)e.getKey(), (String)e.getValue());
        }

        pendingStatuses.clear();
        // Without an encounter the drained statuses are returned to pendingStatuses and are not
        // sent.
        if (encounterContext.getEncounter() == null) {
            pendingStatuses.putAll(submittedStatuses);
            submittedStatuses.clear();
            return;
        }

        // Request arguments come from the encounter checked just above.
        IWebService ws = EducationServiceProvider.getInstance().updateEducationStatus(updates,
                encounterContext, encounterContext.getEncounter().getIdentifier(),
                encounterContext.getEncounter().getContactSerialNumber());

        ws.setCompleteListener(new OnWebServiceCompleteListener<Void>() {
            @Override
            public void onWebServiceComplete(Void aVoid) {
                // track the successfully loaded status
                for (Map.Entry e : (Set<Map.Entry>) submittedStatuses.entrySet()) {
                    loadedStatuses.put((String)e.getKey(), (String)e.getValue());
                }

                submittedStatuses.clear();
            }
        });

        ws.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // if failed, put the statuses back into the pending statuses list for a retry
                for (Map.Entry e2 : (Set<Map.Entry>) submittedStatuses.entrySet()) {
                    // A key that is already pending was recorded again while the request was in
                    // flight, so that newer value wins. Example: A=Done is submitted, then
                    // A=Question is recorded; after the failure, pending still holds A=Question.
                    if (!pendingStatuses.containsKey(e2.getKey())) {
                        pendingStatuses.put((String)e2.getKey(), (String)e2.getValue());
                    }
                }

                submittedStatuses.clear();
                if (retry) {
                    scheduleFlush();
                }
            }
        });

        ws.run();
    }

    /**
     * Each call replaces any waiting task with a flush(false) due 5000 ms later, so every new
     * record pushes the send back. Example: records at 0 s and 3 s lead to one send at about 8 s.
     */
    private void scheduleFlush() {
        if (stopped) {
            return;
        }
        cancelScheduledFlush();
        flushTask = new TimerTask() {
            @Override
            public void run() {
                flush(false);
            }
        };

        // The stopped check keeps this off the timer that stop cancels; Timer.schedule on a
        // cancelled timer throws IllegalStateException.
        flushTimer.schedule(flushTask, 5000);
    }

    private void cancelScheduledFlush() {
        if (flushTask != null) {
            flushTask.cancel();
            flushTask = null;
        }
    }

    /**
     * Cancels any scheduled send and the timer; nothing more is sent after this.
     */
    void stop() {
        stopped = true;
        cancelScheduledFlush();
        flushTimer.cancel();
    }

    /**
     * Sends pending statuses now if no request is in flight. If one is in flight, nothing is sent
     * and nothing is rescheduled.
     */
    void requestFlush() {
        flush(false);
    }

    /**
     * Like requestFlush, but while a request is in flight, or after a failed one, it schedules
     * another attempt 5 s later.
     */
    void forceFlush() {
        flush(true);
    }

    void recordStatus(EducationStatusEnum statusEnum, EducationElement element) {
        String status = EducationStatusEnum.getStatusCode(statusEnum);
        // The in-flight status is checked before the accepted one, because it is the newer
        // baseline. Example: A=Done is in flight; recording Question makes pending A=Question;
        // recording Done again removes A from pending. Codes are compared without regard to case.
        if (submittedStatuses.containsKey(element.getElementKey())) {
            if (!((String)submittedStatuses.get(element.getElementKey())).equalsIgnoreCase(status)) {
                pendingStatuses.put(element.getElementKey(), status);
            } else {
                pendingStatuses.remove(element.getElementKey());
            }
        } else if (loadedStatuses.containsKey(element.getElementKey())) {
            if (!((String)loadedStatuses.get(element.getElementKey())).equalsIgnoreCase(status)) {
                pendingStatuses.put(element.getElementKey(), status);
            } else {
                pendingStatuses.remove(element.getElementKey());
            }
        } else {
            pendingStatuses.put(element.getElementKey(), status);
        }

        // More than 20 pending keys, so 21 or more, triggers an immediate retrying flush.
        // Otherwise the 5-second countdown restarts.
        if (pendingStatuses.size() > 20) {
            flush(true);
        } else {
            scheduleFlush();
        }
    }
}
