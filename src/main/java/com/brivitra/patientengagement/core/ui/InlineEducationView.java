/*
 * Shows a square info icon and, once bound, fetches and opens patient education for one source
 * item. bindWithFragment or bindWithActivity checks that the source type is accessible for the
 * patient, stores the source, contexts and host, tints the icon and sets its accessibility text.
 * openEducation needs that state: it shows a loading dialog with this view as its listener, builds
 * a context dictionary and calls the encounter-scoped or patient-scoped web service. On success,
 * while the dialog is still up, the returned URL opens in a custom tab if its host is allowed, or
 * else behind an external-jump confirmation whose listener launches an ACTION_VIEW intent.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.GeneratedInlineEducationWebServiceAPI;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * View class for Patient Education Coupling
 */

public class InlineEducationView extends FrameLayout implements LoadingDialog.LoadingDialogListener {

    //region Constants
    /**
     * Default icon size in dp
     */
    private final int iconSize = 25;

    //endregion

    //region Member Variables
    /**
     * Reference to the component host
     */
    private IComponentHost componentHost;
    /**
     * Reference to the Fragment containing the view
     */
    private Fragment parentFragment;
    /**
     * Reference to the Activity containing the view
     */
    private FragmentActivity parentActivity;
    /**
     * The patient context
     */
    private PatientContext patientContext;
    /**
     * The encounter context - can be null
     */
    private EncounterContext encounterContext;
    /**
     * ImageView containing the icon
     */
    private ImageView iconView;
    /**
     * Source of education for this view
     */
    private IInlineEducationSource source;
    /**
     * Whether the view is in loading state
     */
    private boolean loading;

    //endregion

    //region Constructors

    public InlineEducationView(Context context, AttributeSet attrs) {
        // Both constructors create the icon child here, so iconView exists before a bind call
        // reaches applyThemeColor or updateAccessibility.
        super(context, attrs);
        setupView(context);
    }

    public InlineEducationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    //endregion

    //region Private Methods

    /**
     * Retrieves and returns the FragmentManager from the {@link #parentFragment} or {@link #parentActivity}
     *
     * @return FragmentManager
     */
    @Nullable
    private FragmentManager getFragmentManager()
    {
        // The fragment wins when both could be set, but each bind method nulls the other field, so
        // only one host is stored at a time.
        if(parentFragment != null)
        {
            return parentFragment.getFragmentManager();
        }
        else if(parentActivity != null)
        {
            return parentActivity.getSupportFragmentManager();
        }

        // Null when the view was never bound; the success callback in openEducation checks for
        // this before showing the jump dialog.
        return null;
    }

    /**
     * Retrieves the PackageManager from the {@link #parentFragment} or {@link #parentActivity}
     *
     * @return PackageManager
     */
    @Nullable
    private PackageManager getPackageManager()
    {
        PackageManager manager = null;
        // With a fragment binding parentActivity is null, so a fragment whose getActivity() is
        // null yields no PackageManager.
        if(parentFragment != null && parentFragment.getActivity() != null)
        {
            manager = parentFragment.getActivity().getPackageManager();
        }
        else if(parentActivity != null)
        {
            manager = parentActivity.getPackageManager();
        }
        return manager;
    }

    /**
     * Shows a server error message as a short toast
     */
    private void showErrorToast()
    {
        // An unbound view shows no toast.
        if(parentFragment != null)
        {
            Toast.makeText(parentFragment.getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
        else if(parentActivity != null)
        {
            Toast.makeText(parentActivity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Executes WebService request for education
     *
     * @param contextDictionary The context dictionary
     * @param onSuccessListener Callback for successful response
     * @param errorListener Callback for errored response
     */
    private void requestEducation(PatientContext patientContext, EncounterContext encounterContext, @NonNull ContextDictionary contextDictionary, @NonNull OnWebServiceCompleteListener<WebUrl> onSuccessListener, @NonNull OnWebServiceErrorListener errorListener)
    {
        // The encounter path adds the encounter's CSN and UCI to the same two parameters the
        // patient path sends; openEducation has already ensured getEncounter() is non-null here.
        if(encounterContext != null)
        {
            GeneratedInlineEducationWebServiceAPI.getInstance().getEncounterWebService(encounterContext)
                    .putParameter("InlineEducationType", source.getType().getValue())
                    .putParameter("ContextDictionary", contextDictionary.getItems())
                    .putParameter("NowEncounterCSN", encounterContext.getEncounter().getIdentifier())
                    .putParameter("NowEncounterUCI", encounterContext.getEncounter().getUci())
                    .setCompleteListener(onSuccessListener)
                    .setErrorListener(errorListener)
                    .run();
        }
        else
        {
            GeneratedInlineEducationWebServiceAPI.getInstance().getPatientWebService(patientContext)
                    .putParameter("InlineEducationType", source.getType().getValue())
                    .putParameter("ContextDictionary", contextDictionary.getItems())
                    .setCompleteListener(onSuccessListener)
                    .setErrorListener(errorListener)
                    .run();
        }
    }

    /**
     * Updates the content description and accessibility for the icon view.
     */
    private void updateAccessibility()
    {
        String iconContentDescription = null;
        // Only the listed types get a description; any other type sets it to null, replacing any
        // earlier value. The button role is applied either way.
        switch (source.getType()){
            case DIAGNOSES:
            case KEYWORD_DIAGNOSES:
                iconContentDescription = getContext().getString(R.string.wp_inline_education_view_diagnosis);
                break;
            case MEDICATIONS:
                iconContentDescription = getContext().getString(R.string.wp_inline_education_view_medication);
                break;
            case LAB_RESULTS:
            case KEYWORD_LAB_RESULTS:
                iconContentDescription = getContext().getString(R.string.wp_inline_education_view_test_result);
                break;
            case ORP_PROCEDURES:
            case EAP_PROCEDURES:
                iconContentDescription = getContext().getString(R.string.wp_inline_education_view_procedure);
                break;
            case ALLERGIES:
                iconContentDescription = getContext().getString(R.string.wp_inline_education_view_allergy);
                break;
            case IMMUNIZATIONS:
                iconContentDescription = getContext().getString(R.string.wp_inline_education_view_immunization);
                break;
        }
        iconView.setContentDescription(iconContentDescription);
        AccessibilityUtil.setAccessibilityRole(iconView, AccessibilityUtil.Role.BUTTON);
    }
    /**
     * Sets up the view in the context
     *
     * @param context A context to inflate the text view in - expected to be an Activity
     */
    private void setupView(Context context) {
        // The 25 dp icon size becomes pixels for this density, so at a density of 2.0 the icon is
        // 50 by 50 px, centered in the frame.
        int sizeInPx = (int) UiUtil.dpToPx(context, iconSize); // Icon size in pixels
        // create frame layout parameters and set to center as gravity
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sizeInPx, sizeInPx);
        layoutParams.gravity = Gravity.CENTER;

        iconView = new ImageView(context);
        iconView.setLayoutParams(layoutParams);
        iconView.setImageResource(R.drawable.info_button);
        addView(iconView);
    }

    //endregion

    //region Nested
    private class ContextDictionary {
        /**
         * Entries keep the order they were added; each ContextItem serializes under the names
         * Type, Name and Value.
         */
        private final List items = new ArrayList();

        private class ContextItem {
            @SerializedName("Type")
            private String _type;
            @SerializedName("Name")
            private String _name;
            @SerializedName("Value")
            private String _value;

            private ContextItem(String type, String name, String value) {
                _type = type;
                _name = name;
                _value = value;
            }

        }

        private ContextDictionary() {
        }

        private void addItem(String name, String value) {
            // Every entry is sent with the type "1".
            items.add(new ContextItem("1", name, value));
        }

        private void addSearchKeyword(String name) {
            addItem("EducationSearchKeyword", name);
        }

        private void addIniEntry(String ini, String value) {
            // The entry name is the fixed prefix joined to the INI, and the value is the source id
            // passed by openEducation.
            addItem("EducationKeyINI^" + ini , value);
        }

        private List getItems() {
            return items;
        }

    }

    /**
     * Static and holding only a weak reference, so the dialog's listener does not keep this view
     * alive; if the view has been collected, a confirmed jump does nothing.
     */
    private static class InlineEducationViewDiaglogListener implements ExternalJumpDialogFragment.Listener
    {
        private final WeakReference<InlineEducationView> viewRef;

        InlineEducationViewDiaglogListener(InlineEducationView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onJumpConfirmed(ExternalJumpDialogFragment.Action action, Uri uri, FileDownloadArgs downloadArgs) {
            InlineEducationView view = viewRef.get();
            if (view == null) {
                return;
            }
            Fragment parentFragment = view.getParentFragment();
            Context parentActivity = view.getParentActivity();
            // not retrieving (holding on to) components, just checking for null
            if (uri != null && (parentFragment != null || view.getFragmentManager() != null || parentActivity != null || view.getPackageManager() != null)) {

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // open in a new task and grant the receiving app access to the URI
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The intent starts from the fragment's activity, else from the bound activity; if
                // starting fails, the missing-browser toast appears only under a fragment binding.
                try {
                    // launch from the parent fragment's activity if there is one, otherwise from the parent activity
                    if (parentFragment != null && parentFragment.getActivity() != null) {
                        parentFragment.getActivity().startActivity(intent);
                    } else if (parentActivity != null) {
                        parentActivity.startActivity(intent);
                    }

                } catch (Exception e) {
                    if(parentFragment != null && parentFragment.getActivity() != null)
                    {
                        Toast.makeText(parentFragment.getActivity(), R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * Declining the jump leaves nothing to undo, since the loading dialog was already
         * dismissed.
         */
        @Override
        public void onLaunchDeclined(Uri uri) {

        }
    }

    //endregion

    //region Accessor Methods
    public String getAccessibilityText()
    {
        // Returns the description set by updateAccessibility for the bound source type.
        return iconView.getContentDescription().toString();
    }

    public FragmentActivity getParentActivity() {
        return parentActivity;
    }

    public Fragment getParentFragment() {
        return parentFragment;
    }

//endregion

    // region Public Methods
    /**
     * @return Whether or not the binding succeeded (TRUE if succeeded, FALSE if it failed)
     */
    public boolean bindWithFragment(@NonNull IInlineEducationSource source, @NonNull IComponentHost componentHost, @NonNull PatientContext patientContext, @Nullable EncounterContext encounterContext, @NonNull Fragment parentFragment) {
        // On denial nothing is stored and false is returned, so fields from any earlier bind stay
        // as they were.
        boolean isAccessible = InlineEducationContextProvider.isTypeAccessible(source.getType(), patientContext.getPatient());
        if(!isAccessible)
        {
            return false;
        }

        this.source = source;
        this.componentHost = componentHost;
        this.patientContext = patientContext;
        this.encounterContext = encounterContext;
        this.parentFragment = parentFragment;
        // Clearing the activity keeps the fragment as the single host for every lookup that
        // prefers it.
        this.parentActivity = null;

        // The fields must be set first: applyThemeColor reads patientContext and
        // updateAccessibility reads source.
        applyThemeColor();
        updateAccessibility();

        return true;
    }

    /**
     * @return Whether or not the binding succeeded (TRUE if succeeded, FALSE if it failed)
     */
    public boolean bindWithActivity(@NonNull IInlineEducationSource source, @NonNull IComponentHost componentHost, @NonNull PatientContext patientContext, @Nullable EncounterContext encounterContext, @NonNull FragmentActivity parentActivity)
    {
        boolean isAccessible = InlineEducationContextProvider.isTypeAccessible(source.getType(), patientContext.getPatient());
        if(!isAccessible)
        {
            return false;
        }

        this.source = source;
        this.componentHost = componentHost;
        this.patientContext = patientContext;
        this.encounterContext = encounterContext;
        this.parentActivity = parentActivity;
        this.parentFragment = null;

        applyThemeColor();
        updateAccessibility();

        return true;
    }

    @Override
    public void onDismiss() {
        // Clearing loading on dismiss or cancel tells the pending success callback that the user
        // backed out, so it must not open anything.
        loading = false;
    }

    /**
     * The dialog from showWithListener is created without buttons, so these callbacks have nothing
     * to handle.
     */
    @Override
    public void onNegativeClick() {
    }

    @Override
    public void onPositiveClick() {
    }

    @Override
    public void onCancel(){
        loading = false;
    }

    /**
     * Opens an education webview in an external / system wide application (if needed) to user.
     */
    public void openEducation(){
        String ini = source.getType().getINI();
        String id = source.getId();

        // An encounter context with no encounter would fail when its CSN is read in
        // requestEducation, so the error toast is shown before any dialog.
        if (encounterContext != null && encounterContext.getEncounter() == null)
        {
            showErrorToast();
            return;
        }

        final FragmentManager manager;
        // A fragment binding needs a non-null FragmentManager; since parentActivity is null then,
        // the method returns silently with no dialog and no request.
        if(parentFragment != null && parentFragment.getFragmentManager() != null)
        {
            manager = parentFragment.getFragmentManager();
        }
        else if(parentActivity != null)
        {
            manager = parentActivity.getSupportFragmentManager();
        }
        else
        {
            return;
        }

        // showWithListener first dismisses any loading dialog under the same tag, then shows a
        // fresh one; loading is set right after so callbacks can test it.
        LoadingDialog.showWithListener(manager, this);
        loading = true;

        // Kept for the jump-dialog listener, because this inside the anonymous callback is the
        // callback, not the view.
        final InlineEducationView view = this;

        // Build out the content dictionary
        ContextDictionary contextDictionary = new ContextDictionary();
        // The INI and id entry always goes first; a search keyword follows only when the
        // description is non-blank.
        contextDictionary.addIniEntry(ini, id);
        if(!StringUtils.isBlank(source.getDescription()))
        {
            contextDictionary.addSearchKeyword(source.getDescription());
        }

        // Request education and wait for callback
        requestEducation(this.patientContext, this.encounterContext, contextDictionary,
                new OnWebServiceCompleteListener<WebUrl>() {
                    @Override
                    public void onWebServiceComplete(@NonNull WebUrl results) {

                        // Dismissing the dialog below also fires onDismiss, which sets loading
                        // back to false.
                        if (!loading) { //if user cancel the dialog, loading value is set to false, then don't launch webview
                            return;
                        }
                        // Dismisses the dialog found by tag in the manager chosen before the
                        // request, not one looked up again now.
                        LoadingDialog.dismissFromManager(manager);

                        // An invalid result shows the error toast and opens nothing.
                        if (!results.isValid()){
                            showErrorToast();
                            return;
                        }

                        // Allowed hosts open directly in a custom tab; any other host goes through
                        // the external-jump confirmation.
                        if (WebUtil.isHostAllowed(results.getUrl(), results.getAllowedHosts())) {
                           WebUtil.openCustomTab(getContext(), results.getUrl(), null);
                        } else {
                            ExternalJumpDialogFragment leaving = ExternalJumpDialogFragment.newInstance(ExternalJumpDialogFragment.Action.LAUNCH_APP, results.getUri(), null);
                            leaving.setListener(new InlineEducationViewDiaglogListener(view));

                            if (parentFragment != null) {
                                // Only a fragment binding sets a target fragment; an activity
                                // binding shows the dialog without one.
                                leaving.setTargetFragment(parentFragment, 0);
                            }

                            // The manager is looked up again at callback time; if none is found
                            // the jump dialog is not shown.
                            if (getFragmentManager() != null) {
                                leaving.show(getFragmentManager(), null);
                            }
                        }
                    }
                }, new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(@NonNull WebServiceFailedException ex) {
                        // Unlike the success path this does not test loading, so it dismisses and
                        // toasts whether or not the user already cancelled.
                        LoadingDialog.dismissFromManager(manager);
                        showErrorToast();
                    }
                });

    }

    /**
     * Apply the IPETheme color
     */
    public void applyThemeColor() {
        // The organization theme's link color tints the icon when available; otherwise the icon is
        // gray. It reads patientContext, so it works only after a bind.
        if (patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
            iconView.setColorFilter(patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR));
        }
        else {
            iconView.setColorFilter(Color.GRAY);
        }
    }

    //endregion
}
