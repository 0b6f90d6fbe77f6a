/*
 * Drives the session plug-in through a real Cordova PluginManager inside a Robolectric activity,
 * with dynamic proxies standing in for the web view and the Cordova interface. The web-view proxy
 * stores each sendPluginResult by callback ID in results, and the interface proxy returns the
 * activity and a single-thread pool. Each exec waits for the pool and the SDK's queues before the
 * next call, so start, submit, read-back and an unknown action run in order and are checked at the
 * end.
 */
package com.belnovel.mobile;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plug-in's actions as Cordova's plug-in manager runs them for JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestApp.class)
public class BelnovelSessionPluginTest {

    private final Map<String, PluginResult> results = new HashMap<>();
    private final ExecutorService threadPool = Executors.newSingleThreadExecutor();

    @SuppressWarnings("unchecked")
    private static <T> T stand(Class<T> type, InvocationHandler handler) {
        // The proxy implements only the given interface and sends every call to the handler.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private void exec(PluginManager manager, String action, String callbackId, String args) throws Exception {
        manager.exec("BelnovelSession", action, callbackId, args);
        // An empty task on the single-thread pool finishes only after any work the plug-in queued
        // there earlier, so get() waits for that work.
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        // Then the SDK's storage tasks and the main-thread posts they made are drained.
        SdkTestApp.flush();
    }

    @Test
    public void sessionActionsRunThroughPluginManager() throws Exception {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        CordovaWebView webView = stand(CordovaWebView.class, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("sendPluginResult")) {
                    // args[0] is the result and args[1] its callback ID, so each action's answer
                    // is kept under the ID passed to exec.
                    results.put((String) args[1], (PluginResult) args[0]);
                }
                // Methods that return boolean get false, because a null cannot be unboxed; all
                // others get null.
                return method.getReturnType() == boolean.class ? false : null;
            }
        });
        CordovaInterface cordova = stand(CordovaInterface.class, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                switch (method.getName()) {
                    case "getActivity":
                    case "getContext":
                        return activity;
                    case "getThreadPool":
                        return threadPool;
                    default:
                        return method.getReturnType() == boolean.class ? false : null;
                }
            }
        });
        PluginManager manager = new PluginManager(webView, cordova, Collections.singletonList(
                new PluginEntry("BelnovelSession", BelnovelSessionPlugin.class.getName(), false)));

        exec(manager, "startSession", "start", "[{\"belnovel_user_id\":\"u1\",\"organization_id\":\"org1\",\"access_token\":\"t1\"}]");
        exec(manager, "submitRecord", "submit", "[{\"record_type\":\"weight\",\"weight\":72.5}]");
        exec(manager, "getQueuedRecords", "queued", "[]");
        // An action the plug-in does not know, which should be answered with INVALID_ACTION.
        exec(manager, "fly", "unknown", "[]");

        assertEquals(PluginResult.Status.OK.ordinal(), results.get("start").getStatus());
        assertEquals(PluginResult.Status.OK.ordinal(), results.get("submit").getStatus());
        // The queued records come back as a JSON array in the result message.
        JSONArray queued = new JSONArray(results.get("queued").getMessage());
        assertEquals(1, queued.length());
        assertEquals("weight", queued.getJSONObject(0).getString("record_type"));
        assertEquals(72.5, queued.getJSONObject(0).getDouble("weight"), 0);
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), results.get("unknown").getStatus());
        // The user ID from startSession's argument must have reached the SDK's session.
        assertEquals("u1", Session.getInstance().getUser().getBelnovelUserID());
    }
}
