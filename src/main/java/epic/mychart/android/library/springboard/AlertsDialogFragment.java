package epic.mychart.android.library.springboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertHelper;
import epic.mychart.android.library.alerts.AlertLoader;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.PatientDisplayNames;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Dialog listing in-app alerts, anchored under the action bar. The hosting activity must implement
 * AlertsFragmentListener, or onAttach throws.
 */
public class AlertsDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Interface for dispatching events to activities that are hosting this fragment
     */
    public interface AlertsFragmentListener {
        /**
         * Called when one of the alerts is clicked, with the index of the patient to switch to.
         */
        void onAlertsLaunched(int patientIndex);
    }

    private ViewGroup container;
    private AlertsFragmentListener listener;

    /**
     * Set once the web main page is launched, so that onDetach unlocks jump creation exactly once.
     */
    boolean webLaunched = false;
    /**
     * Set when a push-registration alert is shown, so that alerts of that type are removed when
     * the dialog closes.
     */
    boolean needsPushRegistration;

    //Grab any PendingAccess requests and add them to the in-app alert list
    private static void addPendingAccessAlerts(Context context, List<BaseAlert> alertList,
            Set<Integer> pendingAccessIndices) {

        // All pending patients are merged into a single alert with index -1, which marks it as an
        // all-patients alert.
        if (!pendingAccessIndices.isEmpty() && AlertLoader.isAlertsFeatureEnabled()) {
            List<String> names = new ArrayList<>();
            for (int accessIndex : pendingAccessIndices) {
                PatientAccess patient = Session.getPatientAccess(accessIndex);
                // When service areas are allowed, the refusal text is used in place of the
                // nickname.
                boolean refusalsAvailable = patient.hasAllowedServiceAreas();
                names.add(refusalsAvailable ? PatientDisplayNames.getRefusalText(context, patient, true) : patient.getNickname());
            }
            BaseAlert pendingAccessAlert = AlertHelper.createPatientAlert(context, names, -1);
            alertList.add(pendingAccessAlert);
        }
    }

    public static void addAlerts(Context context, List<BaseAlert> accumulativeAlertList){
        // Removes dismissed alerts from the list in place and returns the access indices that
        // still have pending access.
        Set<Integer> pendingAccessIndices = AlertHelper.removeDismissed(accumulativeAlertList);

        addPendingAccessAlerts(context, accumulativeAlertList, pendingAccessIndices);
    }

    /**
     * Fill the root view with all the alerts from the alert list.
     * @param inflater The layout inflater to use for creating the layout.
     * @param rootView The root view to add alerts to.
     * @param alertList The list of alerts to turn into views
     */
    private void populateAlerts(LayoutInflater inflater, ViewGroup rootView, List<BaseAlert> alertList) {
        // add any additional alert data
        addAlerts(getContext(), alertList);

        // remove any blank alerts
        for (int i = alertList.size() - 1; i >= 0; i--) {
            if (StringUtils.isBlank(alertList.get(i).getDisplayString(getContext()))) {
                alertList.remove(i);
            }
        }

        // Leaves the container holding only whatever was inflated before this call.
        if (alertList.isEmpty()) {
            return;
        }

        // populate the view with each of the views for the individual alerts
        for (BaseAlert alert : alertList) {
            AlertItemView alertItem = new AlertItemView(getContext(), inflater, rootView, alert, this);
            rootView.addView(alertItem.getRootView());
            if(alert.getAlertType() == AlertType.PUSH_NOTIFICATION_REGISTRATION){
                needsPushRegistration = true;
            }
        }
    }

    private List<BaseAlert> getAlertList(){
        return AlertManager.getInstance().getAllAlerts();
    }

    /**
     * Measures the dialog, limiting its size.
     *
     * @param maxWidth  The maximum width.
     * @param maxHeight The maximum height.
     * @return The desired size of the dialog, or the maximum size if measuring fails.
     */
    private Point measureDialog(int maxWidth, int maxHeight) {
        // Defaults to the maximum size, so a failed measure still returns a usable bound.
        Point desiredSize = new Point();
        desiredSize.y = maxHeight;
        desiredSize.x = maxWidth;
        try {
            View v = getDialog().getWindow().getDecorView();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
            // Flushes pending child fragment transactions before measuring, so their views are
            // included in the size.
            getChildFragmentManager().executePendingTransactions();
            v.measure(widthSpec, heightSpec);
            desiredSize.y = v.getMeasuredHeight();
            desiredSize.x = v.getMeasuredWidth();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return desiredSize;
    }

    /**
     * Available height is the display minus the action bar, the padding and the status bar; for
     * example 1920 - 168 - 144 - 72 = 1536.
     */
    private int computeHeight(Point displaySize, float actionBarSize, float padSize) {
        float height = displaySize.y;
        // Offset it by the action bar so it lines up with top of "Home" Spot.
        height -= actionBarSize;
        height -= padSize;
        // figure out the size of the status bar
        int statusBarHeight = getStatusBarHeight();
        height -= statusBarHeight;
        return Math.round(height);
    }

    private int computeWidth(Point displaySize, float padSize) {
        float width = displaySize.x;
        width -= padSize;
        return Math.round(width);
    }

    /**
     * Get the size of the device's display in pixels.
     */
    private Point getDisplaySize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * @return the size of the status bar at the top of the screen, or 0 if it can't be found.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // The status bar height is looked up by name in the platform resources; a returned id of 0
        // means the resource is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private void launchWebMainPage(){
        // The web sessions are reset and webLaunched is set before the URL request, so that
        // onDetach unlocks jump creation even if the callback never arrives.
        WebSessionManager.resetWebSessions();
        webLaunched = true;

        LoginTokenHelper.createUrl(getContext(), "localeawaremainpage", "", Collections.emptyMap(),
                0, new LoginTokenHelper.UrlCreationCallback() {
                    @Override
                    public void onUrlCreated(LoginTokenHelper.LoginTokenInfo loginTokenInfo) {
                        WebUtil.openExternalLink(getActivity(), loginTokenInfo.getMyChartUrl());
                        // The home alerts are flagged for refresh, since actions taken on the web
                        // may change them.
                        Session.setRefreshAllHomeAlerts(true);
                        dismiss();
                    }

                    @Override
                    public void onUrlCreationFailed(ServerResponse errorMessage) {
                        Toast.makeText(getContext(), R.string.wp_error_cannot_launch_web, Toast.LENGTH_LONG).show();
                    }
                });
    }

    public static AlertsDialogFragment newInstance() { return new AlertsDialogFragment(); }

    /**
     * Position fragment
     */
    private void sizeDialogWindow() {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        Point displaySize = getDisplaySize();
        // Get the height of the action bar.
        float actionBarSize = ActivityUtil.getThemeAttributeDimension(getContext(), android.R.attr.actionBarSize);

        float padSize = getResources().getDimension(R.dimen .wp_general_mintouchable);

        // Now we need to measure the inner view ourselves for max height
        int width = computeWidth(displaySize, padSize);
        int height = computeHeight(displaySize, actionBarSize, padSize);
        Point desiredSize = measureDialog(width, height);
        // Sizes the window to its measured content, capped by the display bounds minus the action
        // bar and padding.
        layoutParams.width = desiredSize.x;
        layoutParams.height = desiredSize.y;
        // The dialog is anchored to the start edge: left normally, right in right-to-left layouts.
        if (!getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        } else {
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        }
        // Clears the dim flag so the screen behind the dialog is not darkened.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Places the dialog just below the action bar.
        layoutParams.y = Math.round(actionBarSize);
        getDialog().getWindow().setAttributes(layoutParams);
    }

    /**
     * Loads the alert list into the dialog
     */
    private void loadAlerts() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // The loading layout is added in addition to the alerts, not instead of them, when fetches
        // are still pending.
        if(AlertManager.getInstance().hasPendingFetches()) {
            inflater.inflate(R.layout.wp_loading_dialog, container);
        }

        // If the alert list is not empty, populate the dialog with the list of alerts
        if (!getAlertList().isEmpty()) {
            populateAlerts(inflater, container, getAlertList());
        } else {
            inflater.inflate(R.layout.wp_spr_main_alert_empty_fragment, container);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AlertsFragmentListener) {
            listener = (AlertsFragmentListener) context;
        } else {
            // The hosting activity must implement AlertsFragmentListener; otherwise attaching
            // fails at once.
            throw new ClassCastException(context.toString() + " must implement " +
                    AlertsFragmentListener.class.getName());
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is set by AlertItemView, which also decides whether the item is clickable at
        // all.
        BaseAlert alert = (BaseAlert) view.getTag(AlertItemView.tagKey);

        // Changes for the web-only case.
        if (alert.getAlertType() == AlertType.WEB_ONLY) {
            launchWebMainPage();
            return;
        }

        int alertPatientIndex = alert.getPatientIndex();
        Intent i = alert.getIntent(getContext());
        // When there is no intent, a click does nothing and the dialog stays open.
        if (i != null) {
            // Attempt to switch patient for "all patients" and mismatched patient alerts
            if (alertPatientIndex < 0) {
                listener.onAlertsLaunched(0);
            } else if (Session.getCurrentUserIndex() != alertPatientIndex) {
                listener.onAlertsLaunched(alert.getPatientIndex());
            }

            startActivity(i);
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WP_Compat_Dialog_Light_Notification);
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.wp_spr_main_alert_fragment, container, false);
        this.container = (LinearLayout) view.findViewById(R.id.wp_fragment_main_alert_root);
        loadAlerts();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

        //Reallow jump creation if it was locked on a web-only alert.
        if(webLaunched){
            WebSessionManager.unlockJumpCreation();
            webLaunched = false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        //Clear any push registration alerts.
        if(needsPushRegistration) {
            AlertManager.getInstance().removeAlertsOfType(getActivity(), Session.getCurrentPatientAccess(),
                    AlertType.PUSH_NOTIFICATION_REGISTRATION);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing is done on resume because the dialog window and its decor view must exist before
        // they can be measured.
        sizeDialogWindow();
    }
}
