/*
 * Bridges JavaScript calls from a Cordova plugin to the Session singleton. execute accepts the
 * known action names and hands each one to the thread pool, where perform decodes the JSON
 * arguments into User or Record objects with Gson and calls the matching Session method. Every
 * action answers its callback once, except setSessionListener, which keeps its callback open so
 * later submit outcomes stream back as events. A failure in any action is logged and reported as
 * an error callback carrying the exception message.
 */
package com.belnovel.mobile;

import com.google.gson.Gson;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.record.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the {@link BelnovelSessionPlugin}'s actions against the {@link Session}, on Cordova's
 * thread pool. Users and records arrive as JSON objects in the first argument.
 */
class BelnovelCordovaSessionController {

    static final String ACTION_START_SESSION = "startSession";
    static final String ACTION_END_SESSION = "endSession";
    static final String ACTION_SUBMIT_RECORD = "submitRecord";
    static final String ACTION_SUBMIT_RECORDS = "submitRecords";
    static final String ACTION_GET_QUEUED_RECORDS = "getQueuedRecords";
    static final String ACTION_SET_SESSION_LISTENER = "setSessionListener";

    private final Gson gson;
    private final ExecutorService threadPool;
    /**
     * Held here because the session holds its listener weakly.
     */
    private Session.SessionListener sessionListener;

    BelnovelCordovaSessionController(CordovaPlugin plugin, Gson gson, ExecutorService threadPool) {
        this.gson = gson;
        this.threadPool = threadPool;
    }

    /**
     * @return false for an unknown action, which Cordova reports to JavaScript as invalid
     */
    boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Only the six action names are queued; any other name returns false at once without
        // touching the pool.
        switch (action) {
            case ACTION_START_SESSION:
            case ACTION_END_SESSION:
            case ACTION_SUBMIT_RECORD:
            case ACTION_SUBMIT_RECORDS:
            case ACTION_GET_QUEUED_RECORDS:
            case ACTION_SET_SESSION_LISTENER:
                // Work runs off the calling thread, so execute returns true before the action has
                // run, and the result reaches JavaScript later through the callback.
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            perform(action, args, callbackContext);
                        } catch (Exception e) {
                            // JSON, Gson and runtime failures are all caught here, so the callback
                            // is always answered; a null message is sent as the text "null"
                            // through String.valueOf.
                            BelnovelLog.e(e, "Plug-in action " + action + " failed");
                            callbackContext.error(String.valueOf(e.getMessage()));
                        }
                    }
                });
                return true;
            default:
                return false;
        }
    }

    private void perform(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // getInstance returns null until the SDK is initialized; any action then throws a
        // NullPointerException below, which execute's catch reports as an error callback.
        Session session = Session.getInstance();
        switch (action) {
            case ACTION_START_SESSION:
                session.startSessionWithUser(gson.fromJson(args.getJSONObject(0).toString(), User.class));
                callbackContext.success();
                break;
            case ACTION_END_SESSION:
                session.endSession();
                callbackContext.success();
                break;
            case ACTION_SUBMIT_RECORD:
                session.submitRecord(gson.fromJson(args.getJSONObject(0).toString(), Record.class));
                callbackContext.success();
                break;
            case ACTION_SUBMIT_RECORDS:
                // All records are decoded before any is submitted, so one malformed entry fails
                // the whole batch and nothing is submitted.
                JSONArray recordsJson = args.getJSONArray(0);
                List<Record> records = new ArrayList<>();
                for (int i = 0; i < recordsJson.length(); i++) {
                    records.add(gson.fromJson(recordsJson.getJSONObject(i).toString(), Record.class));
                }
                session.submitRecords(records);
                callbackContext.success();
                break;
            case ACTION_GET_QUEUED_RECORDS:
                // Gson writes the list as JSON array text, which is parsed back into a JSONArray
                // for Cordova; an empty queue gives [].
                callbackContext.success(new JSONArray(gson.toJson(session.getQueuedRecords())));
                break;
            case ACTION_SET_SESSION_LISTENER:
                // Each outcome is sent on the kept callback as {"event": ..., "record": ...}.
                sessionListener = new Session.SessionListener() {
                    @Override
                    public void didSubmitRecord(Record record) {
                        send(callbackContext, PluginResult.Status.OK, "didSubmitRecord", record, null);
                    }

                    @Override
                    public void didFailToSubmitRecord(Record record, Error error) {
                        send(callbackContext, PluginResult.Status.ERROR, "didFailToSubmitRecord", record, error);
                    }
                };
                // The field keeps the listener strongly reachable; replacing it drops the previous
                // one, which the session may then lose, so only the latest JavaScript callback
                // keeps receiving events.
                session.setSessionListener(sessionListener);
                // NO_RESULT with keepCallback tells Cordova to send nothing to JavaScript yet and
                // to keep the callback for the events that send delivers.
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                break;
        }
    }

    /**
     * Packs one listener event into a JSON object and sends it with keepCallback, so the same
     * JavaScript callback stays registered for further events; OK goes to its success handler and
     * ERROR to its error handler.
     */
    private void send(CallbackContext callbackContext, PluginResult.Status status, String event, Record record, Error error) {
        try {
            JSONObject message = new JSONObject();
            message.put("event", event);
            // The record is written with the same Gson that decoded submitted records, so the
            // event carries the record in the JSON shape submitRecord accepts.
            message.put("record", new JSONObject(gson.toJson(record)));
            if (error != null) {
                message.put("error", String.valueOf(error.getMessage()));
            }
            PluginResult result = new PluginResult(status, message);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        } catch (JSONException e) {
            // A JSON failure is only logged: the event is dropped and JavaScript is not told.
            BelnovelLog.e(e);
        }
    }
}
