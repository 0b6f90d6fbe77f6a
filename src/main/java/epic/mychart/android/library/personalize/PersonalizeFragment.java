package epic.mychart.android.library.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customobjects.AttachmentSource;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.fragments.RetainedDialogFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.IntentFactory;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * A fragment that lets the user change the profile photos of the people on their account.
 */
public class PersonalizeFragment extends Fragment implements IComponentFragment, FileUtil.FileChooserTypeSelectionListener {

    private IComponentHost componentHost;
    /**
     * One entry per person from the user context, excluding REL_ID accounts; built once in
     * onCreate, so list positions are stable and a saved index can be mapped back to the same
     * person after re-creation.
     */
    private final ArrayList<PersonalPreferences> preferencesList = new ArrayList<>(); //preferences of each person shown in the list

    /**
     * Set when the photo options dialog opens and read when a camera, gallery or crop result
     * arrives. It must stay non-null across those round trips, or applyPhoto has no person to
     * update.
     */
    private PersonalPreferences photoUpdatePreferences; //To keep track of which personal preference the user updating photo for to pass updated image
    /**
     * Per fragment instance only; not saved in the bundle, so the disclaimer can appear again
     * after re-creation.
     */
    private boolean disclaimerShown;

    /**
     * Shared by both sources: the camera writes into it and the gallery copy is stored in it, then
     * the cropper reads it. It is saved and restored so a result delivered after process death
     * still finds the file.
     */
    protected StoredFile temporaryPhotoFile;

    private RecyclerView recyclerView;

    /**
     * Used to indicate which options are active in the edit photo prompt
     */
    private enum EditPhotoPromptItem {
        TAKE_NEW_PHOTO(R.string.wp_personalize_take_photo_button),
        SELECT_EXISTING_PHOTO(R.string.wp_personalize_select_photo_button),
        DELETE_PHOTO(R.string.wp_personalize_delete_photo_button);

        final int stringResource;

        EditPhotoPromptItem(int stringResource) {
            this.stringResource = stringResource;
        }

        public String getString(Context context){
            return context.getString(stringResource);
        }
    };

    /**
     * Launcher allowing the user to select a photo from its gallery.
     */
    ActivityResultLauncher<Intent> photoChooserLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Launchers are registered as field initializers so registration happens before
                // the fragment is created, which the activity result API requires.
                onPhotoResult(result);
            });

    /**
     * Launcher that allows the user to take a photo and return the result here (via Intent).
     */
    ActivityResultLauncher<Intent> photoCaptureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                onPhotoCaptureResult(result);
            });

    /**
     * Result launcher that handles the response from the device's cropping app.
     */
    ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                onCropResult(result);
            });

    /**
     * Callbacks when the user's cropped Avatar is handed back to the app.
     * @param result the result from the cropping activity.
     */
    private void onCropResult(ActivityResult result) {
        Context context = getContext();
        // A cancelled crop or a detached fragment leaves the current photo unchanged; the loading
        // dialog is still dismissed so the screen does not stay blocked.
        if (result.getResultCode() != Activity.RESULT_OK || context == null) {
            hideLoading();
            return;
        }
        // Prefer the bitmap returned in the result extras
        Optional<Bitmap> bitmap = getBitmapFromResult(result);

        // Extract the URI as a fallback
        Uri uri = Optional.ofNullable(result.getData())
                .map(Intent::getData)
                .orElse(null);

        // The URI is decoded only when the result carries no "data" bitmap. If both are missing or
        // undecodable, applyPhoto receives null and only hides the loading dialog.
        applyPhoto(context, bitmap.orElseGet(() -> decodeBitmapFromUri(context, uri)));
    }


    /**
     * Decodes the bitmap at the given URI.
     * @return the decoded bitmap, or null if it could not be decoded.
     */
    private static Bitmap decodeBitmapFromUri(Context context, Uri uri) {
        // Null URIs and decode failures both become null here, matching the null check in
        // applyPhoto.
        return decodeBitmap(context, uri).orElse(null);
    }

    /**
     * Callback when the user has selected which photo they want from their gallery (or it got cancelled/fails, that case is handled too).
     * @param result the result from the photo gallery.
     */
    private void onPhotoResult(ActivityResult result) {
        Context context = getContext();
        if (result.getResultCode() != Activity.RESULT_OK || context == null) {
            hideLoading();
            return;
        }

        Optional<Uri> uri = Optional.ofNullable(result.getData())
                .map(Intent::getData);

        // The result-code part repeats the check above; the new part is a successful result that
        // carries no URI, which is treated like a cancel.
        if (result.getResultCode() != Activity.RESULT_OK || !uri.isPresent()) {
            hideLoading();
            return;
        }

        // The picked content is copied into app temporary storage so the cropper gets a file this
        // app can grant access to, rather than the original provider URI.
        temporaryPhotoFile = StoredFile.createFromUri(context, FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, uri.get());

        if (temporaryPhotoFile == null) {
            hideLoading();
            return;
        }

        startCropFlow();
    }

    /**
     * Callback when the user comes back from taking a photo (or it gets cancelled/fails).
     * @param result the result from the camera activity.
     */
    private void onPhotoCaptureResult(ActivityResult result) {
        // The camera writes straight into temporaryPhotoFile, so no data is read from the result;
        // a non-OK result only ends the loading state.
        if (result.getResultCode() != Activity.RESULT_OK) {
            hideLoading();
            return;
        }

        startCropFlow();
    }

    /**
     * Callback when the user confirms that they want to save all edits.
     */
    private void onSaveConfirmed(DialogInterface dialogInterface, int i) {
        // getSelectedPreferences returns null when the fragment is detached, and that null is
        // passed on to the save service as is.
        saveAllPreferences(getSelectedPreferences());
    }

    /**
     * Callback when the user discards any edits and cancels.
     */
    private void onDiscardConfirmed(DialogInterface dialogInterface, int i) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Adapter to build the rows of the recycler view.
     */
    private final RecyclerView.Adapter preferencesAdapter = new RecyclerView.Adapter() {
        @Override
        public int getItemCount() {
            return preferencesList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((PersonalizeViewHolder) holder, position);
        }

        public void bindViewHolder(@NonNull PersonalizeViewHolder holder, int position) {
            // Rows are skipped while detached because binding needs a Context for resources.
            if(getContext() == null) {
                return;
            }
            PersonalPreferences personalPreferences = preferencesList.get(position);
            holder.bind(getContext(), personalPreferences, getUserContextArgument());
            holder.setListener(preferencesListener);
        }

        @NonNull
        @Override
        public PersonalizeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so layout params come from the RecyclerView's layout
            // manager and not from the XML root.
            View view = View.inflate(getContext(), R.layout.wp_personal_preferences_item, null);
            return new PersonalizeViewHolder(getContext(), view);
        }
    };

    /**
     * Listener to respond to events in the RecyclerView items (profile photo and preference records).
     * This listener is used for all items within the recycler view.
     */
    private final PreferencesListener preferencesListener = new PreferencesListener() {
        @Override
        public void onPreferencesLoaded(PersonalPreferences preferences) {
            if(preferences == null) {
                return;
            }

            IPEPerson person = preferences.getPerson();
            Map<DeepLinkParam, Object> deeplinkParams = new HashMap<>();
            // The deep link switches to this person's context via WprId before opening the
            // shortcut settings.
            deeplinkParams.put(DeepLinkParam.WprId, person.getIdentifier());

            Set<DeepLinkOption> deepLinkOptions = new HashSet<>();
            deepLinkOptions.add(DeepLinkOption.SwitchPersonContext);

            String deeplinkLocation = new WPAPIActivityIdentifier.ChangeShortcuts().deepLinkUrl();

            // deepLinkUrl may be null; in that case the tap does nothing.
            if(deeplinkLocation != null) {
                executeDeepLink(getContext(), new DeepLink(deeplinkLocation, deeplinkParams, deepLinkOptions));
            }
        }

        @Override
        public void onPreferencesCleared() {
            if(getActivity() != null) {
                // Called after any photo edit so onPrepareOptionsMenu runs again and the Save
                // button follows whether any unsaved change exists.
                getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        public void onPreferencesChanged(PersonalPreferences preferences) {
            if(preferences == null) {
                return;
            }

            showPhotoOptionsDialog(preferences);
        }
    };

    // region Component setup
    /**
     * Provides a new instance of the PersonalizeFragment. In general, this should be instantiated
     * through Component API methods.
     *
     * @param userContext The user context object that indicates the user.
     * @return A new instance of the PersonalizeFragment.
     */
    public static PersonalizeFragment newInstance(UserContext userContext) {
        PersonalizeFragment fragment = new PersonalizeFragment();
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach} and before
     * {@link #onCreateView}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is set up when the session is not authenticated: no options menu and an empty
        // list, so the screen shows no rows.
        if (!Session.isAuthenticated()) {
            return;
        }
        setHasOptionsMenu(true);
        if (getUserContextArgument() != null && getUserContextArgument().getPersonList() != null) {
            for (IPEPerson person : getUserContextArgument().getPersonList()) {
                // Persons of IDType REL_ID get no row.
                if(!Objects.equals(person.getAccountIDType(), IAuthenticationComponentAPI.IDType.REL_ID)) {
                    PersonalPreferences preferences = new PersonalPreferences(getContext(), person);
                    preferencesList.add(preferences);
                }
            }
        }

        // Access previous launcher state from bundle
        restorePhotoState(savedInstanceState);
    }

    /**
     * Sets the view strings once the view has been created.
     */
    private void setViewStrings() {
        if (componentHost != null) {
            componentHost.showMessage(getString(R.string.wp_personalize_title));
        }
    }

    /**
     * This method will be called when the attach changes system lifecycle method is called.
     * @param context The context to which this component has been attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost)context;
        }
    }
    // endregion

    // region Fragment Lifecycle Methods
    /**
     * This method will be called when the view has been created during the create view system lifecycle call.
     * @param inflater The LayoutInflater that is being used to create these views.
     * @param container A ViewGroup that will hold the views.
     * @param savedInstanceState A bundle that can have data that was saved.
     * @return A view that has been instantiated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_personalize_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.wp_recycler_view);
        setViewStrings();
        applyThemeBackground(rootView);
        setupRecyclerView();

        return rootView;
    }

    /**
     * Colors the background of the view with the organization's branded background color, if available.
     * @param view the view to color
     */
    private void applyThemeBackground(View view) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        OrganizationContext organizationContext = getUserContextArgument();
        if (organizationContext == null) {
            return;
        }
        IPEOrganization organization = organizationContext.getOrganization();
        if (organization == null) {
            return;
        }
        IPETheme theme = organization.getTheme();
        if (theme == null) {
            return;
        }
        view.setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR));
    }

    /**
     * Sets up the recycler view items and defines the layout manager.
     */
    private void setupRecyclerView() {
        recyclerView.setAdapter(preferencesAdapter);

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            // Each side gets half of the spacing, so neighbouring items add up to the full gap:
            // 10dp between columns and 20dp between rows, with half gaps at the outer edges.
            private final int horizontalSpacing = (int)UiUtil.dpToPx(getContext(), 10.0f);
            private final int verticalSpacing = (int)UiUtil.dpToPx(getContext(), 20.0f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                outRect.left = horizontalSpacing / 2;
                outRect.right = horizontalSpacing / 2;

                outRect.bottom = verticalSpacing / 2;
                outRect.top = verticalSpacing / 2;
            }
        };
        // Adds the decoration defined above to the RecyclerView.
        recyclerView.addItemDecoration(itemDecoration);
        if (getContext() != null) {
            updateLayoutManager(getContext().getResources().getConfiguration().orientation);
        }
    }

    /**
     * Lets the user know that this app will do things with their photo. Only shows this popup the
     * first time they add their photo.
     *
     * @param context the context used for the alert dialog.
     */
    private void showPhotoDisclaimer(Context context) {
        // Shown at most once per fragment instance, the first time a new photo is actually
        // applied.
        if (disclaimerShown) {
            return;
        }

        // Retrieve the disclaimer text
        String generalPhotoDisclaimer = CustomStrings.getString(context, CustomStrings.StringType.PERSONALIZE_PHOTO_DISCLAIMER);

        // No dialog appears when the organization defines no disclaimer text; disclaimerShown
        // stays false, so the text is checked again on the next photo.
        if (StringUtils.isBlank(generalPhotoDisclaimer)) {
            return;
        }

        AlertUtil.AlertDialogFragment fragment = AlertUtil.create(context, ContextProvider.getCurrentTheme(), null, generalPhotoDisclaimer, true);
        fragment.setOkButton(context, null);
        fragment.show(getChildFragmentManager(), null);
        disclaimerShown = true;
    }

    /**
     * Called when the user wants to take a new account picture.
     */
    private void launchPhotoCapture() {
        Optional.ofNullable(getContext()).ifPresent(this::launchPhotoCaptureIntent);
    }

    /**
     * Method that handles running a deeplink
     * @param context host context.
     * @param deepLink The deeplink object
     */
    private void executeDeepLink(Context context, DeepLink deepLink) {
        WPAPIDeepLinkExecuteResult result = DeepLinkManager.execute(context, deepLink);

        // Failures without a message text are silent.
        if(result != WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
            String errorMessage = result.getErrorMessage(context);

            if(!TextUtils2.isEmpty(errorMessage)) {
                AlertDialogs.showTitledMessageText(context, context.getString(R.string.wp_generic_failure_title), errorMessage);
            }
        }
    }

    /** @return true if the user isn't allowed to leave the page - some edits haven't been saved. */
    @Override
    public boolean hasPendingChanges() {
        // Called when the host asks to leave. Returning true blocks navigation and opens the
        // save/discard prompt, which then either saves or finishes the activity.
        if (hasSelectedPreferences()) {
            showUnsavedChangesDialog();
            return true;
        }

        return false;
    }

    @Override
    public void prepareUnload() {

    }

    /**
     * This method will be called when the configuration changes and allows for re flow.
     * @param newConfig The new configuration object.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutManager(newConfig.orientation);
    }

    /**
     * Change span count based on orientation
     * @param newConfigOrientation the current screen orientation
     */
    private void updateLayoutManager(int newConfigOrientation) {
        // One column in portrait and two otherwise, including landscape and undefined orientation.
        // A new layout manager is set each time.
        int spanCount = newConfigOrientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
    }
    // endregion

    // region Option Menu Items
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.wp_personalize, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem saveButton = menu.findItem(R.id.wp_menu_personalize_save);
        // Save is enabled only while at least one person has unsaved changes.
        saveButton.setEnabled(hasSelectedPreferences());

        IPETheme theme = ContextProvider.getCurrentTheme();
        UiUtil.tintMenuIcons(getContext(), menu, theme);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_menu_personalize_save) {
            List<PersonalPreferences> allSelectedPreferences = getSelectedPreferences();
            saveAllPreferences(allSelectedPreferences);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    // endregion

    // region Unsaved changes popup
    private void showUnsavedChangesDialog() {
        final Context context = getContext();
        if(context == null) {
            return;
        }

        final String wpPersonalizeUnsavedUpdatesTitle = getString(R.string.wp_personalize_unsaved_updates_title);
        final String wpPersonalizeUnsavedUpdatesMessage = getString(R.string.wp_personalize_unsaved_updates_message);
        AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.createForOrganization(context, getUserContextArgument(), wpPersonalizeUnsavedUpdatesTitle, wpPersonalizeUnsavedUpdatesMessage, true);
        alertDialogFragment.setPositiveButton(getString(R.string.wp_personalize_unsaved_updates_save_button), this::onSaveConfirmed);
        alertDialogFragment.setNegativeButton(getString(R.string.wp_personalize_unsaved_updates_discard_button), this::onDiscardConfirmed);

        if(componentHost != null) {
            // Without a host the prompt is not shown, but hasPendingChanges still returns true, so
            // leaving stays blocked.
            componentHost.pushFragment(alertDialogFragment, NavigationType.ALERT);
        }
    }
    // endregion

    // region Save preferences
    /**
     * Gets the preferences that the user has selected before saving them.
     * @return the preferences that the user has selected to save.
     */
    @Nullable
    private List<PersonalPreferences> getSelectedPreferences() {
        // Returns null when detached and an empty list when there are no changes; callers must
        // handle both cases.
        Context context = getContext();
        if (context == null) {
            return null;
        }

        final List<PersonalPreferences> personalPreferences = new ArrayList<>();

        for (PersonalPreferences preferences : preferencesList) {

            // Only people whose edits differ from the stored state are included, so saving sends
            // just the changed entries.
            if (preferences.hasChanges(context)) {
                personalPreferences.add(preferences);
            }
        }

        return personalPreferences;
    }

    /**
     * @return the user context that was passed into this fragment through its arguments
     */
    @Nullable
    private UserContext getUserContextArgument() {
        // Read from the arguments on each call, not cached; it is null if the fragment was not
        // built via newInstance.
        return getArguments() != null && getArguments().containsKey("userContext")
                ? getArguments().<UserContext>getParcelable("userContext")
                : null;
    }

    /**
     * Saves all chosen preferences, updating the server first and then sending out a broadcast so
     * other features can update their user context if needed.
     * @param preferences user's selected preferences
     */
    private void saveAllPreferences(List<PersonalPreferences> preferences) {
        // The loading dialog is shown after the request starts, so a listener that is called back
        // right away may hide it before it appears.
        PersonalPreferencesService.PersonalPreferencesServiceHelper.savePreferences(preferences, new PersonalPreferencesService.SaveResultListener() {
            @Override
            public void onFailure() {
                showSaveError();
            }

            @Override
            public void onSuccess() {
                // Local state is committed only after the server accepts the save. On failure,
                // edits stay pending and the user can retry.
                saveSelectedPreferences();
            }
        });
        LoadingDialog.showFromFragment(PersonalizeFragment.this);
    }

    /**
     * shows error if there was an issue with the personal preferences service
     */
    private void showSaveError() {
        hideLoading();
        ToastUtil.makeToastFromCharSequence(getContext(), getString(R.string.wp_personalize_error_failed_save), Toast.LENGTH_LONG).show();
    }

    /**
     * Actually sends out a broadcast so other parts of the app update their PESession user context based on the saved values.
     */
    private void saveSelectedPreferences() {
        hideLoading();
        // The selection is computed again here, after the server call, rather than taken from the
        // list that was sent.
        List<PersonalPreferences> preferences = getSelectedPreferences();
        if (preferences != null) {
            for (PersonalPreferences personalPreference : preferences) {
                personalPreference.save();
            }
        }
        // Other features listen for this action to refresh their person data; it is sent before
        // the activity closes.
        Optional.ofNullable(getContext()).ifPresent(PersonalizeFragment::broadcastPreferencesUpdated);

        if (getActivity() != null) {
            getActivity().finish();
        }
    }
    // endregion

    /**
     * @return true if the user has made edits to any account images that are not yet saved.
     */
    private boolean hasSelectedPreferences() {
        List<PersonalPreferences> preferences = getSelectedPreferences();
        // Computes the selection twice; the second call is the one whose size is checked.
        return preferences != null && getSelectedPreferences().size() > 0;
    }

    /**
     * hides the Loading dialog
     */
    private void hideLoading() {
        LoadingDialog.dismissFromFragment(PersonalizeFragment.this);
    }

    // region To select user's profile photo
    /** Sets the profile photo and reloads the view.
     * @param preferences whose preferences to update
     * @param photo the new photo to use.
     */
    private void setPersonalPhoto(PersonalPreferences preferences, Bitmap photo) {
        preferences.setPhoto(photo);
        refreshPreferencesItem(preferences);
    }

    /**
     * Refreshes the view for the particular PersonalPreferences item in the RecyclerView.
     * @param personalPreferences specific item to refresh
     */
    private void refreshPreferencesItem(PersonalPreferences personalPreferences) {
        // Relies on PersonalPreferences equality to find the row; a missing item gives -1.
        int index = preferencesList.indexOf(personalPreferences);
        preferencesAdapter.notifyItemChanged(index);
        // Reuses the listener to refresh the Save menu state after the edit.
        preferencesListener.onPreferencesCleared();
    }

    /**
     * Shows the popup alert with options when user selects the profile photo
     * @param selectedPhotoUpdatePreferences: user's preferences that selected to update the photo
     */
    private void showPhotoOptionsDialog(@NonNull PersonalPreferences selectedPhotoUpdatePreferences) {
        final Context context = getContext();
        if (context == null || componentHost == null) {
            return;
        }
        // The dialog is held in a retained fragment so the prompt can be shown through the host's
        // ALERT navigation.
        RetainedDialogFragment retainedFragment = RetainedDialogFragment.newInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        retainedFragment.setDialogBuilder(builder);
        builder.setTitle(R.string.wp_personalize_photo_options_alert_title);

        //create appropriate photo prompt list
        final ArrayList<EditPhotoPromptItem> photoPromptItems = new ArrayList<>();

        // Only offer photo selection if the device supports it
        if (DeviceUtil.canChoosePhotos()) {
            photoPromptItems.add(EditPhotoPromptItem.SELECT_EXISTING_PHOTO);

            // Do not display "Take New Photo" unless the device has a camera
            if (DeviceUtil.hasCamera(context)) {
                photoPromptItems.add(EditPhotoPromptItem.TAKE_NEW_PHOTO);
            }
        }

        // Do not display "Delete Photo" unless a photo is set
        if (selectedPhotoUpdatePreferences.getPhotoStatus() == PersonalPhotoStatus.PHOTO_SET) {
            photoPromptItems.add(EditPhotoPromptItem.DELETE_PHOTO);
        }

        //cancel option
        builder.setNegativeButton(getString(R.string.wp_generic_cancel), null);

        // Must be recorded before any option can fire, because results later in the flow only know
        // the person through this field.
        this.photoUpdatePreferences = selectedPhotoUpdatePreferences;

        DialogInterface.OnClickListener onOptionSelected = (dialogInterface,listenerType) -> onPhotoOptionSelected(photoPromptItems, dialogInterface, listenerType);
        //photo options list
        CharSequence[] photoPromptStrings = photoPromptItems.stream().map(promptItem -> getPromptLabel(context, promptItem)).toArray(CharSequence[]::new);

        builder.setItems(photoPromptStrings, onOptionSelected);
        componentHost.pushFragment(retainedFragment, NavigationType.ALERT);
    }

    private static String getPromptLabel(Context context, EditPhotoPromptItem promptItem) {
        return promptItem.getString(context);
    }

    /**
     * Callback when the user selects one of the photo options.
     * @param photoPromptItems items that can be chosen.
     * @param dialogInterface the popup that contains these "click" handlers
     * @param whichItem index of the item that the user selected
     */
    private void onPhotoOptionSelected(ArrayList<EditPhotoPromptItem> photoPromptItems, DialogInterface dialogInterface, int whichItem) {
        switch (photoPromptItems.get(whichItem)) {
            case TAKE_NEW_PHOTO:
                // Both photo routes first go through the file chooser helper, which handles
                // permissions and then calls onUserChoseType.
                FileUtil.showFileChooserTypeSelectionForFragment(this, Collections.singleton(FileChooserType.ImageTaker));
                break;
            case SELECT_EXISTING_PHOTO:
                FileUtil.showFileChooserTypeSelectionForFragment(this, Collections.singleton(FileChooserType.ImageChooser));
                break;
            case DELETE_PHOTO:
                deletePhoto(photoUpdatePreferences);
                break;
        }
    }

    @Override
    public void onUserCanceledTypeSelection() {
    }

    // Forwards permission results to the file chooser flow
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded only when a user context is present; without one, the
        // chooser flow does not continue.
        if (getUserContextArgument() != null) {
            FileUtil.onRequestPermissionsResultForFragment(requestCode, permissions, grantResults, this, getUserContextArgument());
        }
    }

    /**
     * Generate a photo file to save to later as a bitmap.
     */
    private void launchPhotoCaptureIntent(Context context) {
        // The loading dialog stays up until a result callback or a failure path hides it.
        LoadingDialog.showFromFragment(PersonalizeFragment.this);
        //create temporary bitmap file
        temporaryPhotoFile = new StoredFile(context, FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, "jpg");

        // A temporary file that cannot be created is taken to mean external storage is
        // unavailable; the camera is not launched.
        if (!temporaryPhotoFile.exists()) {
            hideLoading();

            ToastUtil.makeToastFromCharSequence(context, getString(R.string.wp_generic_toast_extstoragenotavailable), Toast.LENGTH_LONG).show();
            return;
        }

        // The camera writes to this content URI, not into the result Intent.
        photoCaptureLauncher.launch(FileUtil.createImageCaptureIntent(temporaryPhotoFile.getContentUri(context)));
    }

    /**
     * Asks the user which photo they want.
     */
    private void openPhotoChooser() {
        LoadingDialog.showFromFragment(PersonalizeFragment.this);
        photoChooserLauncher.launch(FileUtil.createImageChooserIntent(new String[0]));
    }

    /**
     * Deletes the photo of the given preferences.
     * @param preferences of user whose photo is deleted
     */
    private void deletePhoto(PersonalPreferences preferences) {
        preferences.deletePhoto();
        refreshPreferencesItem(preferences);
        Optional.ofNullable(getContext()).ifPresent(PersonalizeFragment::announceDeletion);
    }

    /**
     * Saves all the data to instance state
     * @param outState: bundle to save state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        savePhotoState(outState);
    }

    /**
     * Saves all state data specific to the photo changing process
     * @param outState, a bundle that is passed into to save state
     */
    private void savePhotoState(Bundle outState){

        // Store the index of the preferences being updated
        if (photoUpdatePreferences != null) {
            // Stored as a list index because the preferences object itself is not written to the
            // bundle; restorePhotoState maps it back.
            outState.putInt("personalPreferencesIndexUndergoingPhotoUpdate", preferencesList.indexOf(photoUpdatePreferences));
        }
        if (temporaryPhotoFile != null) {
            outState.putParcelable("temporaryPhotoFile", temporaryPhotoFile);
        }
    }

    /**
     * Restores the photo update state from a saved bundle, if there is one.
     * @param savedInstanceState: a null-capable bundle with the saved state
     */
    private void restorePhotoState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Get the preferences
        int index = savedInstanceState.getInt("personalPreferencesIndexUndergoingPhotoUpdate", -1);
        // Out-of-range or missing indexes (default -1) leave photoUpdatePreferences unset.
        if (index >= 0 && index < preferencesList.size()) {
            photoUpdatePreferences = preferencesList.get(index);
        }

        // Get the temporary photo file
        temporaryPhotoFile = savedInstanceState.getParcelable("temporaryPhotoFile");
    }

    /** When the user has successfully found a new photo, sets up the storage so it can be saved and finally shows it to the user.
     * @param context: activity context
     * @param photo: user selected photo
     */
    private void applyPhoto(Context context, Bitmap photo) {
        if (photo != null) {
            showPhotoDisclaimer(context);
            // Assumes photoUpdatePreferences is still set from the options dialog or restored
            // state.
            setPersonalPhoto(photoUpdatePreferences, photo);
        }

        // Runs on both success and failure, so every path through the photo flow ends the loading
        // state here.
        hideLoading();
    }

    /**
     * Starts cropping the temporary photo file.
     */
    private void startCropFlow() {
        Optional.ofNullable(getContext()).ifPresent(this::launchCropper);
    }

    /**
     * Launches the device's cropping app for the temporary photo file.
     * @param context To get a "file URI" so other apps can access it
     */
    private void launchCropper(@NonNull Context context) {
        AttachmentSource attachmentSource = new AttachmentSource(context, temporaryPhotoFile);
        attachmentSource.setAttachmentType(Attachment.AttachmentType.IMAGE);

        AccessibilityUtil.announceResource(context, R.string.wp_personalize_crop_photo_accessibility_text);

        try {
            // The crop requests a 1024 x 1024 square output.
            int cropDimension = 1024;
            cropLauncher.launch(IntentFactory.createCropIntent(context, attachmentSource, cropDimension, cropDimension, null, true));
        }  catch (final Exception e) {
            // If cropping fails, just move forward WITHOUT cropping
            e.printStackTrace();
            applyPhotoFromUri(context, attachmentSource.getUri(context));
        }
    }

    /**
     * Broadcasts that the PersonalPreferences were updated.
     */
    private static void broadcastPreferencesUpdated(@NonNull Context context) {
        BroadcastManager.sendBroadcast(context,
                "com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED");
    }

    /**
     * Sends accessibility broadcast indicating that a photo was deleted.
     */
    private static void announceDeletion(Context context) {
        AccessibilityUtil.announceResource(context, R.string.wp_personalize_delete_photo_accessibility_text);
    }

    /**
     * Retrieves the bitmap from the result Intent.
     * The alternative is to retrieve it from the URI that is passed along with the response data.
     * @param result Data from the activity that finished. (Hopefully a bitmap is included.)
     * @return A bitmap, if it was included. Otherwise, empty.
     */
    private static Optional<Bitmap> getBitmapFromResult(ActivityResult result) {
        // Empty when there is no data Intent, no extras, or no "data" bitmap.
        return Optional.ofNullable(result.getData())
                .map(Intent::getExtras)
                .map(PersonalizeFragment::extractBitmap);
    }

    // Reads the bitmap from the "data" extra.
    private static Bitmap extractBitmap(Bundle b) {
        return BundleCompat.getParcelable(b, "data", Bitmap.class);
    }

    /** Applies the selected photo to the user's profile.
     * @param context: activity context
     * @param uri: user selected photo to apply
     */
    private void applyPhotoFromUri(Context context, Uri uri) {
        Bitmap photo = decodeBitmap(context, uri).orElse(null);
        applyPhoto(context, photo);
    }

    /**
     * Decodes the bitmap at the URI that was provided by some other app.
     * @param context Context object to use
     * @param uri the bitmap URI of the cropped/gallery photo image
     * @return the decoded bitmap, if it could be decoded, and empty otherwise.
     */
    private static Optional<Bitmap> decodeBitmap(@NonNull Context context, @Nullable Uri uri) {
        if(uri == null) {
            return Optional.empty();
        }

        try {
            return Optional.of(ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.getContentResolver(), uri),
                    PersonalizeFragment::configureDecoder));
        } catch (Exception exception) {
            return Optional.empty();
        }
    }

    /**
     * Makes the decoder produce a software-backed bitmap.
     */
    private static void configureDecoder(
            ImageDecoder decoder,
            ImageDecoder.ImageInfo info,
            ImageDecoder.Source source
    ) {
        // A software allocator gives a bitmap whose pixels can be read and changed, unlike a
        // hardware bitmap.
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    /**
     * After access to the photo gallery is granted by the user, opens an android file chooser allowing them to
     * select the photo they would like to use.
     *
     * @param photoType Which of the options user selected
     */
    @Override
    public void onUserChoseType(FileChooserType photoType) {
        switch (photoType) {
            case ImageTaker:
                launchPhotoCapture();
                break;
            case ImageChooser:
                openPhotoChooser();
                break;
            default:
                // something other than an Image was chosen
                break;
        }
    }
}
