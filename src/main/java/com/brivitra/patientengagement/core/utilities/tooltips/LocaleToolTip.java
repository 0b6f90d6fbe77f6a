package com.brivitra.patientengagement.core.utilities.tooltips;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.locales.AndroidDeviceLocaleSettings;

/**
 * Each instance keeps a single view and hands it back on every call, so the same view object moves
 * between activities instead of being rebuilt per activity, until the activity it was built with
 * is destroyed.
 */
public class LocaleToolTip implements ToolTipManager.ToolTip {

    private ToolTipManager.ToolTipView view = null;

    /**
     * Get the view instance creating it if necessary
     * @param context The context of the activity the tool tip will exist within when shown
     * @return the tool tip view (will never be null)
     */
    @Override
    public ToolTipManager.ToolTipView getView(Context context){
        // The view is built lazily with the first context passed in; later calls return that same
        // view, whatever context they pass, until that first activity is destroyed. The view is
        // then let go, so it does not keep the activity, and the next call builds a new one.
        if (view == null){
            view = new LocaleToolTipView(context);
            if (context instanceof LifecycleOwner) {
                ((LifecycleOwner) context).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                    @Override
                    public void onDestroy(LifecycleOwner owner) {
                        view = null;
                    }
                });
            }
        }
        return view;
    }

    /**
     * Tool tip view to show the status of the current locale settings
     */
    public static class LocaleToolTipView extends ToolTipManager.ToolTipView {
        private TextView debugStringView;

        private Handler handler;

        /**
         * The refresh task posts itself again every 15 ms for as long as the handler has it
         * queued.
         */
        private static int delayMillis = 15;
        private Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                triggerUpdate();
                // Re-posting inside the task keeps the loop running; only removeCallbacks in
                // onDestroy stops it.
                handler.postDelayed(refreshTask, delayMillis);
            }
        };

        @Override
        void setupViews(){
            debugStringView = (TextView) findViewById(R.id.wp_debug_string);

            updateLocaleText();

            // The handler is created here rather than in the constructor, so onDestroy must
            // tolerate a null handler when setupViews never ran.
            handler = new Handler();
            handler.postDelayed(refreshTask, delayMillis);
        }

        private void triggerUpdate(){
            updateLocaleText();
        }

        private void updateLocaleText(){
            IApplicationComponentAPI componentAPI = (IApplicationComponentAPI)ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // When the API is null or not initialized, no locale details can be read.
            if (componentAPI == null || !componentAPI.isInitialized()) {
                debugStringView.setText("Not available");
                return;
            }

            String currentLocale = componentAPI.getCurrentLocale().getCode();

            String commandLocale = componentAPI.getPreferredLocale().getCode();

            String formatterLocale = componentAPI.getFallbackLocale().getCode();

            String currencyFormatterLocale = componentAPI.getLocaleForRegion().getCode();

            // String.valueOf turns a null locale list into the text "null" rather than throwing.
            String deviceLocales = String.valueOf(new AndroidDeviceLocaleSettings().getLocales());

            String errorMessage = componentAPI.getErrorMessage(getContext(), false);

            debugStringView.setText(
                    "Current Locale: " + currentLocale + "\n" +
                    "Command Locale: " + commandLocale + "\n" +
                    "Formatter Locale: " + formatterLocale + "\n" +
                    "Currency Formatter Locale: " + currencyFormatterLocale + "\n\n" +
                    "Device Preferred Locales: \n" +
                    deviceLocales + "\n\n" +
                    errorMessage);
        }

        @Override
        public void onDestroy(){
            super.onDestroy();
            if (handler != null) {
                handler.removeCallbacks(refreshTask);
            }
        }
        /**
         * The layout is inflated in the constructor, but the child views are only looked up in
         * setupViews once the view is attached.
         */
        public LocaleToolTipView(Context context) {
            super(context);
            setLayout(R.layout.wp_tool_tip_locales);
        }
    }
}
