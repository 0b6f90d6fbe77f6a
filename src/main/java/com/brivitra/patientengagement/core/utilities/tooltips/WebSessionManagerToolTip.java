/*
 * Shows a debug panel for the web session manager, with a live status text and buttons that change
 * its state. getView builds one view lazily and returns that same view on every later call,
 * whatever context is passed, and nothing here resets it. When ToolTipManager attaches the view to
 * an activity it calls setupViews, which wires the buttons and starts a self-rescheduling refresh
 * of the status text. onDestroy stops that refresh when the lifecycle observer registered by the
 * base constructor fires.
 */
package com.brivitra.patientengagement.core.utilities.tooltips;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

/**
 * Currently used for debugging. Shows current state of the web session manager.
 */
public class WebSessionManagerToolTip implements ToolTipManager.ToolTip {

    private ToolTipManager.ToolTipView view = null;

    @Override
    public ToolTipManager.ToolTipView getView(Context context){
        if (view == null){
            view = new WebSessionManagerToolTipView(context);
        }
        return view;
    }

    public static class WebSessionManagerToolTipView extends ToolTipManager.ToolTipView {


        private TextView debugStringView;
        private TextView cookiesButton;

        private Handler handler;

        /**
         * Refresh interval in milliseconds, shared by every instance because it is static; 15 ms
         * means the text is rewritten roughly 66 times a second.
         */
        private static int delayMillis = 15;
        /**
         * Updates the text first, then posts itself again through the handler field, so it keeps
         * running until removeCallbacks in onDestroy.
         */
        private Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                triggerUpdate();
                handler.postDelayed(refreshTask, delayMillis);
            }
        };
        private TextView managerButton;
        private TextView keepAliveButton;
        private TextView noCacheButton;
        private TextView logoutButton;

        public WebSessionManagerToolTipView(Context context) {
            super(context);
            // setLayout inflates the layout and restores any dragged position; the buttons and
            // text are looked up later in setupViews, not here.
            setLayout(R.layout.wp_tool_tip_web_session);
        }

        private void updateDebugText(){
            debugStringView.setText(WebSessionManager.getDebugState());
        }

        private void triggerUpdate(){
            updateDebugText();
        }

        private void showCookiesCleared(Boolean cleared) { Toast.makeText(getContext(), "Cleared Cookies! (" + cleared + ")", Toast.LENGTH_SHORT).show(); }
        private void clearCookies(View view) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Cookie removal is asynchronous; the toast appears only when the callback reports
            // whether any cookies were removed.
            cookieManager.removeAllCookies((result) -> this.showCookiesCleared(result));
        }

        private void clearManagerState(View view){
            // Any exception from clearing the context is printed and swallowed, so no toast is
            // shown in that case.
            try {
                WebSessionManager.clearUserAndPatientContext();
                Toast.makeText(getContext(), "Set Manager set up for to null", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void setKeepAliveFast(View view) {
            WebSessionManager.setTimeoutSeconds(1L);
            Toast.makeText(getContext(), "Set Keep Alive to 1 second", Toast.LENGTH_SHORT).show();
        }

        private void disableUrlCaching(View view) {
            WebSessionManager.disableDirectUrlCache();
            Toast.makeText(getContext(), "Caching of direct URLs has been turned off", Toast.LENGTH_SHORT).show();
        }

        private void clearLogoutRequest(View view) {
            WebSessionManager.clearLogoutUrl();
            Toast.makeText(getContext(), "The logout request has been cleared", Toast.LENGTH_SHORT).show();
        }

        @Override
        void setupViews(){
            cookiesButton = (TextView)findViewById(R.id.wp_debug_cookies);
            cookiesButton.setOnClickListener((view) -> clearCookies(view));

            managerButton = (TextView)findViewById(R.id.wp_debug_manager);
            managerButton.setOnClickListener((view) -> clearManagerState(view));

            keepAliveButton = (TextView)findViewById(R.id.wp_debug_fastkeepalive);
            keepAliveButton.setOnClickListener((view) -> setKeepAliveFast(view));

            noCacheButton = (TextView)findViewById(R.id.wp_debug_nocacheurls);
            noCacheButton.setOnClickListener((view) -> disableUrlCaching(view));

            logoutButton = (TextView)findViewById(R.id.wp_debug_logout_request);
            logoutButton.setOnClickListener((view) -> clearLogoutRequest(view));

            debugStringView = (TextView)findViewById(R.id.wp_debug_string);

            // Fills the text once right away so it is not blank during the first delay.
            updateDebugText();

            // A Handler built this way uses the looper of the thread running setupViews; it goes
            // into the field that refreshTask and onDestroy both read.
            handler = new Handler();
            handler.postDelayed(refreshTask, delayMillis);
        }

        @Override
        public void onDestroy(){
            super.onDestroy();
            // handler is still null if setupViews never ran, for example when the view was built
            // but never attached to an activity.
            if (handler != null) {
                handler.removeCallbacks(refreshTask);
            }
        }

    }
}
