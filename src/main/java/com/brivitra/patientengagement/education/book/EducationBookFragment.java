package com.brivitra.patientengagement.education.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.models.EducationElement;
import com.brivitra.patientengagement.education.models.EducationElementList;
import com.brivitra.patientengagement.education.models.EducationStatus;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.models.EducationTitlesList;
import com.brivitra.patientengagement.education.titles.EducationTitlesViewModel;
import com.brivitra.patientengagement.education.views.EducationWebViewFragmentManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * This fragment provides the means to display an educational title and page through a
 * visually pleasing "book" interface.
 */
public class EducationBookFragment extends Fragment implements TableOfContentsFragment.TableOfContentsHost, IComponentFragment {
    private static final String KEY_TITLE_ID = "BookFragment.KEY_TITLE_ID";
    private static final String KEY_PATIENT_CONTEXT = "BookFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = "BookFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_CURRENT_INDEX = "BookFragment.KEY_CURRENT_INDEX";
    private static final String KEY_ACTIVITY_TITLE = "BookFragment.KEY_ACTIVITY_TITLE";

    private static final String DIALOG_TAG_TABLE_OF_CONTENTS = "TableOfContents";

    private static final String ACTION_EDUCATION_POINT_STATUS_UPDATE =
            "com.brivitra.patientengagement.education.broadcast.IEducationComponentAPI#ACTION_EDUCATION_POINT_STATUS_UPDATE";

    private IComponentHost host;

    private String titleId;
    private String activityTitle;
    private PatientContext patientContext;
    private EncounterContext encounterContext;
    private EducationElementList elementList;
    private EducationTitle educationTitle; // May be null when loading titles.
    private StatusUpdateBatcher statusTracker;
    private int currentIndex = -1;

    private MenuItem contentsMenuItem;
    private MyChartWebViewFragment webViewFragment;
    private TextView pageIndexText;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private SeekBar pageSeekBar;
    private View controlsHolder;
    private View loadingView;

    // BEGIN INTERFACE TableOfContentsHost

    /**
     * Gets the elements contained in the title.
     * <p>
     * When the user selects a page from the table of contents, {@link #onPageSelected(String)} is called.
     *
     * @return An {@link EducationElementList} containing educational element details for the title represented by {@link #getTitle()}.
     */
    @Override
    public @Nullable EducationElementList getElements() {
        return elementList;
    }

    /**
     * Gets the base title.
     * <p>
     * The returned object is a direct reference to the instance on the activity--any changes made have
     * the potential to impact the current state of the user interface.
     *
     * @return An {@link EducationTitle} containing the user's current place in the title's pages.
     */
    @Override
    public @Nullable EducationTitle getTitle() {
        return educationTitle;
    }

    // END INTERFACE TableOfContentsHost

    //region Fragment lifecycle

    // When the fragment attaches, make sure the host implements the appropriate interface.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            host = (IComponentHost)context;
        } else {
            // The host is needed for messages and service failure handling, so attaching to any
            // other context fails immediately.
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            // If used, ensure the page remains on the same one; it may have been replaced by an
            // activity recreation (i.e., rotating the device).
            currentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX, -1); // Default to the index indicated by the title.
        }

        Bundle extras = getArguments();
        if (extras != null) {
            // Fill in the title ID and context to be used later.
            this.titleId = extras.getString(KEY_TITLE_ID);
            this.patientContext = extras.getParcelable(KEY_PATIENT_CONTEXT);
            this.encounterContext = extras.getParcelable(KEY_ENCOUNTER_CONTEXT);
            this.activityTitle = extras.getString(KEY_ACTIVITY_TITLE);

            if (this.encounterContext != null) {
                // A status batcher is created only for encounter education. Every later use checks
                // it for null.
                this.statusTracker = new StatusUpdateBatcher(encounterContext);
            }
        }

        // Registering in onCreate pairs with unregistering in onDestroy. No receiver is registered
        // if no context is available yet.
        Optional.ofNullable(getContext())
                .ifPresent(this::registerStatusReceiver);

        // Controls are hidden by default, then shown once all data has been populated.
        setControlsHidden(true);

        // Always load education data.
        loadData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflated only once, so the same menu passed in again does not get duplicate items.
        if (menu.findItem(R.id.wp_education_book_menu_contents) == null) {
            inflater.inflate(R.menu.wp_education_book_menu, menu);
        }

        contentsMenuItem = menu.findItem(R.id.wp_education_book_menu_contents);

        // The contents item is visible only after elements have loaded, and only if there is at
        // least one.
        if (elementList != null && elementList.getAllPoints().size() >= 1) {
            contentsMenuItem.setVisible(true);
        } else {
            contentsMenuItem.setVisible(false);
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        UiUtil.tintMenuIcons(getContext(), menu, theme);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.wp_education_book_fragment, container, false);

        controlsHolder = contentView.findViewById(R.id.wp_education_book_controlsholder);
        backButton = contentView.findViewById(R.id.wp_education_book_pageflipbackbutton);
        forwardButton = contentView.findViewById(R.id.wp_education_book_pageflipforwardbutton);
        pageIndexText = contentView.findViewById(R.id.wp_education_book_pageindex);
        pageSeekBar = contentView.findViewById(R.id.wp_education_book_seekbar);
        loadingView = contentView.findViewById(R.id.wp_education_book_loading);

        webViewFragment = (MyChartWebViewFragment)getChildFragmentManager().findFragmentById(R.id.wp_education_book_webviewfragment);

        if (webViewFragment != null) {
            webViewFragment.setManager(new EducationWebViewFragmentManager());
        }

        // Apply some color to the UI controls.
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            IPETheme theme = getPatientContext().getOrganization().getTheme();

            if (theme != null) {
                // Button color formatting.
                int[] colors = new int[] {
                    ColorUtils.setAlphaComponent(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR), 128),
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR)
                };

                // A minus sign before an attribute means "state not set", so the first entry
                // matches disabled buttons.
                int[][] states = new int[][] {
                    new int[] { -android.R.attr.state_enabled},
                    new int[] { android.R.attr.state_enabled}
                };

                final ColorStateList colorStateList = new ColorStateList(states, colors);
                backButton.setImageTintList(colorStateList);
                forwardButton.setImageTintList(colorStateList);

                // SeekBar color formatting.
                Drawable drawable = pageSeekBar.getProgressDrawable();
                drawable.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR), PorterDuff.Mode.SRC_IN);
                drawable = pageSeekBar.getThumb();
                drawable.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR), PorterDuff.Mode.SRC_IN);
            }
        }

        backButton.setOnClickListener((View view) -> onBackClicked(view));

        forwardButton.setOnClickListener((View view) -> onForwardClicked(view));

        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Update the page label while the user drags. The navigation handling is
                // deferred.
                if (fromUser) {
                    // Only the label and controls change here; the page itself is loaded when the
                    // touch ends, so dragging does not load every page it passes.
                    updatePageUi(seekBar.getProgress(), false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Use the seek bar position to change the page when the user is done. If the
                // progress didn't change (for example, the user tapped), then don't do anything.
                if (seekBar.getProgress() != currentIndex) {
                    goToPage(seekBar.getProgress());
                }
            }
        });

        return contentView;
    }

    // When destroyed, deregister the entry status receiver.
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without a context the receiver cannot be unregistered, and it stays registered.
        if (getContext() == null) {
            return;
        }

        BroadcastManager.unregisterReceiver(getContext(), statusReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (webViewFragment != null) {
            webViewFragment.stopLoading();
        }

        // Stops the batcher when the host goes away. onPause has already flushed anything that was
        // pending.
        if (statusTracker != null) {
            statusTracker.stop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_education_book_menu_contents) {
            showTableOfContents();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (statusTracker != null) {
            // Pending statuses are sent when the fragment leaves the foreground, so they still go
            // out if the process is later killed.
            statusTracker.forceFlush();
        }

        if (webViewFragment != null) {
            // Pause any media playing on the page.
            webViewFragment.evaluateScript("$$WP.Education.Utilities.PauseMedia()", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (host != null && activityTitle != null) {
            // This runs on each resume, so the host's message is set again after returning from
            // another screen.
            host.showMessage(activityTitle);
        }

        // Hide the "main" loading indicator
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_CURRENT_INDEX, currentIndex);
    }

    @Override
    public void prepareUnload() {
        // No-op
    }

    //endregion

    //region Elements and titles

    /**
     * Shows the table of contents when the title has no saved page index (-1).
     */
    private void maybeShowTableOfContents() {
        // Patient-only titles always open directly on a page.
        if (encounterContext == null) {
            // The table of contents is only shown automatically for encounter contexts.
            return;
        }

        EducationElementList elementList = getElements();
        EducationTitle title = this.educationTitle;

        if (title == null || elementList == null) {
            return;
        }

        // The table of contents opens on its own only on a first visit: no saved title index, no
        // progress on any element, and more than one page. For a single page there is nothing to
        // choose between.
        final boolean shouldShowToc =
            title.getIndex() < 0 && !elementList.hasProgress()
            && elementList.getAllPoints().size() > 1; // Avoid showing the TOC for single-page titles.

        if (shouldShowToc) {
            showTableOfContents();
        }
    }

    /**
     * Creates a new instance of the fragment for the given title and encounter context. The fragment
     * should be displayed as the content child fragment on the activity.
     *
     * @param title The identifying title containing basic information (ID and name) to load and display to the user in the content area.
     * @param context The encounter context necessary to load data and display the correct status information.
     * @param activityTitle The title to show for the hosting activity.
     * @return A new {@link EducationBookFragment}.
     */
    public static EducationBookFragment newInstance(EducationTitle title, EncounterContext context, String activityTitle) {
        EducationBookFragment bookFragment = new EducationBookFragment();

        Bundle extras = new Bundle();
        extras.putString(KEY_TITLE_ID, title.getElementId());
        extras.putParcelable(KEY_ENCOUNTER_CONTEXT, context);

        bookFragment.setArguments(extras);

        // This is added after setArguments to the same Bundle object, so the fragment still sees
        // it.
        extras.putString(KEY_ACTIVITY_TITLE, activityTitle);

        return bookFragment;
    }

    public static EducationBookFragment newInstanceForPatient(EducationTitle title, PatientContext context, String activityTitle) {
        EducationBookFragment bookFragment = new EducationBookFragment();

        Bundle extras = new Bundle();
        extras.putString(KEY_TITLE_ID, title.getElementId());
        extras.putParcelable(KEY_PATIENT_CONTEXT, context);
        extras.putString(KEY_ACTIVITY_TITLE, activityTitle);

        bookFragment.setArguments(extras);

        return bookFragment;
    }

    /**
     * Completely loads data and displays content if the title and all associated pages are available.
     */
    private void refreshPage() {
        // Only completely load the page if:
        // * The element list has arrived.
        // * The title has arrived.
        // * The webview is not in its embedded state.
        if (elementList == null || educationTitle == null || webViewFragment == null || webViewFragment.isEmbedded()) {
            return;
        }

        // Configure the controls to reflect the data that was just loaded.
        initCurrentPage();
        updatePageUi(currentIndex, true);

        // Once the data has loaded, show the table of contents if needed.
        maybeShowTableOfContents();
    }

    private void setElementList(EducationElementList value) {
        elementList = value;

        refreshPage();
    }

    private void setEducationTitle(EducationTitle value) {
        educationTitle = value;

        refreshPage();
    }

    /**
     * Gets the element displayed on the current page.
     *
     * @return The {@link EducationElement} object that contains the body, status, and metadata for
     *         the visible page.
     */
    private EducationElement getCurrentElement() {
        if (elementList == null) {
            return null;
        }

        List<EducationElement> elements = elementList.getAllPoints();

        // Guards only the upper bound. Callers keep currentIndex at 0 or above before reaching
        // here, since initCurrentPage clamps negatives to 0 and goToPage rejects them.
        if (elements == null || elements.size() <= currentIndex) {
            return null;
        }

        return elements.get(currentIndex);
    }

    /**
     * Finds the numeric index of the element with the given ID.
     *
     * @param elementId ID of the element to search for.
     * @return The 0-based numeric index of the element in the collection or {@code null} if not found.
     */
    private Integer findElementIndex(String elementId) {
        if (elementList != null) {
            List<EducationElement> list = elementList.getAllPoints();

            for (int i = 0; i < list.size(); i++) {
                if (StringUtils.areEqual(list.get(i).getElementKey(), elementId)) {
                    return i;
                }
            }
        }

        return null;
    }

    /**
     * Sets the specified status on the current element.
     *
     * @param status An {@link EducationStatusEnum} value to mark the current page with.
     */
    private void setElementStatus(EducationStatusEnum status) {
        EducationElement element = getCurrentElement();

        if (element == null) {
            return;
        }

        // The new status is appended to the history rather than replacing it. The current status
        // is read from the element, so it reflects the latest entry.
        EducationStatus statusObject = new EducationStatus(status, new Date());
        element.getStatusList().add(statusObject);

        // Allow the status to be picked up and saved on the server.
        if (statusTracker != null) {
            // The batcher exists only with an encounter context, so patient-only statuses are
            // recorded locally and never queued.
            statusTracker.recordStatus(status, element);
        }

        // When anything about a page IS updated, the title status should also be updated.
        updateTitleStatus();
    }

    /**
     * Computes the title status based on the latest page statuses.
     * <p>
     * A title is marked as completed when every page is done.
     * <p>
     * This does NOT automatically propagate back to the server.
     */
    private void updateTitleStatus() {
        // Wait until both the element list and the title are available.
        if (elementList == null || educationTitle == null) {
            return;
        }

        // Any page whose status is null counts as Unread, so a title with any unset page is never
        // marked completed. An empty element list leaves this true, which marks the title
        // completed.
        boolean allReadDone = true;

        for (EducationElement element : elementList.getAllPoints()) {
            // A null status is treated the same as Unread.
            EducationStatusEnum indexStatus = element.getStatus() == null
                ? EducationStatusEnum.Unread
                : element.getStatus();

            // Stop in the loop as soon as we find a page that is not done.
            if (indexStatus != EducationStatusEnum.Done) {
                allReadDone = false;
                break;
            }
        }

        educationTitle.setTitleComplete(allReadDone);
    }

    // Loads the given element into the web view.
    private void loadEducationPage(EducationElement element) {
        PatientContext context = getPatientContext();

        if (context == null || element == null) {
            return;
        }

        final String status = EducationStatusEnum.getStatusCode(element.getStatus());
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("iedID", element.getElementId()));

        // If it is null, then this is patient education and ResponseButtonStyle should be set to "0".
        final String responseButtonStyle = (encounterContext == null) ? "0" : "2";

        parameters.add(new Parameter("ResponseButtonStyle", responseButtonStyle));
        parameters.add(new Parameter("PointStatus", status));

        IPEOrganization org = getPatientContext().getOrganization();

        // The extra key and encounter identifiers are sent only when the organization supports the
        // EMMI education feature.
        if (org != null && org.isFeatureAvailable(SupportedFeature.EMMI_EDUCATION)) {
            parameters.add(new Parameter("iedKey", element.getElementKey()));

            // getPatientContext returns the encounter context whenever one exists, so this branch
            // runs exactly when encounterContext is set.
            if (getPatientContext() instanceof EncounterContext) {
                parameters.add(new Parameter("NowEncounterCSN", ((EncounterContext) getPatientContext()).getEncounter().getIdentifier()));
                parameters.add(new Parameter("NowEncounterUCI", ((EncounterContext) getPatientContext()).getEncounter().getUci()));
            }
        }

        MyChartWebArgs webArgs = new MyChartWebArgs(context, context, "patienteducation", parameters);
        webViewFragment.setWebArgs(webArgs);
    }

    /**
     * Loads the first page to the expected location. This starts with either the title's saved location
     * or the first page.
     */
    private void initCurrentPage() {
        // Initially, controls are set as disabled so no stray actions by the user will affect the
        // displayed page.
        setControlsEnabled(false);

        // Priority order: the restored instance index, then the title's saved index, then the
        // first page. An index already set by a restore is never overwritten by the title.
        if (currentIndex < 0 && educationTitle != null) {
            currentIndex = educationTitle.getIndex();
        }

        if (currentIndex < 0) {
            currentIndex = 0;
        }

        // Get the element on the current page that will be loaded.
        EducationElement element = getCurrentElement();

        loadEducationPage(element);
    }

    /**
     * Requests the title data as well as the list of elements in the title.
     */
    private void loadData() {
        if (getActivity() != null) {
            EducationTitlesViewModel titleViewModel = new ViewModelProvider(getActivity()).get(EducationTitlesViewModel.class);
            // Titles load only when attached to an activity, because their view model lives there.
            titleViewModel.setErrorListener((WebServiceFailedException ex) -> showError(ex));

            loadTitle();
        }

        BookViewModel viewModel = new ViewModelProvider(this).get(BookViewModel.class);
        viewModel.setErrorListener((WebServiceFailedException ex) -> showError(ex));

        loadElements();
    }

    /**
     * Gets the elements for the current title, using the encounter context if present and the
     * patient context otherwise.
     * <p>
     * The returned data is passed to {@link #setElementList(EducationElementList)}.
     */
    private void loadElements() {
        BookViewModel viewModel = new ViewModelProvider(this).get(BookViewModel.class);
        LiveData<EducationElementList> pagesOfTitle = null;

        if (encounterContext != null) {
            pagesOfTitle = viewModel.getBookForEncounter(this.titleId, this.encounterContext);
        } else if (patientContext != null) {
            pagesOfTitle = viewModel.getBookForPatient(this.titleId, this.patientContext);
        }

        if (pagesOfTitle != null) {
            pagesOfTitle.observe(this, elementListObserver);

            // LiveData that already holds a value is applied straight away. The observer may also
            // deliver it again, and setElementList handles a repeat value by refreshing the page
            // once more.
            if (pagesOfTitle.getValue() != null) {
                setElementList(pagesOfTitle.getValue());
            }
        }
    }

    /**
     * Observes the title list for the current context and picks out this fragment's title.
     */
    private void loadTitle() {
        if (getActivity() == null) {
            return;
        }

        EducationTitlesViewModel viewModel = new ViewModelProvider(getActivity()).get(EducationTitlesViewModel.class);
        LiveData<EducationTitlesList> titleCollection = null;

        if (encounterContext != null) {
            titleCollection = viewModel.getEncounterTitles(this.encounterContext);
        } else if (patientContext != null) {
            titleCollection = viewModel.getPatientTitles(this.patientContext);
        }

        if (titleCollection != null) {
            titleCollection.observe(this, titlesObserver);

            // findTitleById may return null. In that case refreshPage waits and the title stays
            // unset.
            if (titleCollection.getValue() != null) {
                setEducationTitle(titleCollection.getValue().findTitleById(this.titleId));
            }
        }
    }

    /**
     * Returns the encounter context if present, otherwise the patient context.
     */
    private PatientContext getPatientContext() {
        if (encounterContext != null) {
            return encounterContext;
        }

        if (patientContext != null) {
            return patientContext;
        }

        return null;
    }

    private final Observer<EducationElementList> elementListObserver = EducationBookFragment.this::onElementListLoaded;

    /**
     * Observer that updates the UI to properly display the elements related to the title.
     *
     * @param elementList Contains data on each page of the title.
     */
    private void onElementListLoaded(EducationElementList elementList) {
        // Null updates are ignored, so previously loaded pages stay in place.
        if (elementList != null) {
            this.setElementList(elementList);
        }
    }

    private final Observer<EducationTitlesList> titlesObserver = new Observer<EducationTitlesList>() {
        // Get the data only for the specified title.
        @Override
        public void onChanged(@Nullable EducationTitlesList titles) {
            if (titles != null) {
                setEducationTitle(titles.findTitleById(titleId));
            }
        }
    };

    //endregion

    //region UI and view utility functions

    /**
     * Enables or disables the pagination controls, such as the forward and back buttons, the seek bar
     * and the contents menu item.
     *
     * @param value {@code true} to enable; {@code false} to disable.
     */
    private void setControlsEnabled(boolean value) {
        if (pageSeekBar != null) {
            pageSeekBar.setEnabled(value);
        }

        if (forwardButton != null) {
            if (value == true && elementList != null) {
                // The last page is index count - 1. With no element list the forward button stays
                // disabled, because there is nowhere to go.
                forwardButton.setEnabled(currentIndex < elementList.getAllPoints().size() - 1);
            } else {
                forwardButton.setEnabled(false);
            }
        }

        if (backButton != null) {
            if (value == true) {
                backButton.setEnabled(currentIndex > 0);
            } else {
                backButton.setEnabled(false);
            }
        }

        if (contentsMenuItem != null) {
            contentsMenuItem.setEnabled(value);
        }

        if (getActivity() != null) {
            // The options menu is rebuilt so onCreateOptionsMenu can re-apply the contents item's
            // visibility for the current element list.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Shows or hides the paging controls and the contents menu item.
     *
     * @param value {@code true} to hide the controls; {@code false} to show them.
     */
    private void setControlsHidden(boolean value) {
        if (controlsHolder != null) {
            controlsHolder.setVisibility(value ? View.GONE : View.VISIBLE);
        }

        if (contentsMenuItem != null) {
            contentsMenuItem.setVisible(!value);
        }
    }

    private void onBackClicked(View view) {
        goToPreviousPage();
    }

    private void onForwardClicked(View view) {
        goToNextPage();
    }

    private void goToPreviousPage() {
        if (currentIndex > 0) {
            goToPage(currentIndex - 1);
        }
    }

    private void goToNextPage() {
        if (elementList != null && currentIndex < elementList.getAllPoints().size() - 1 ) {
            goToPage(currentIndex + 1);
        }
    }

    /**
     * Switches to a new page: loads its element into the web view, stores the index on the title
     * and updates the page flipping controls.
     * <p>
     * Requests for the current page or for an index outside the element list are ignored.
     *
     * @param index The index of the page to load. All component data is stored and read as a 0-based index.
     */
    private void goToPage(int index) {
        // Rejects the page already shown, negative indexes and indexes past the last page, so
        // callers do not need to check bounds. For example, with 5 pages only 0 to 4 are accepted.
        if (index == currentIndex || index < 0 || elementList == null || index >= elementList.getAllPoints().size()) {
            return;
        }

        // The index is updated before getCurrentElement, which reads currentIndex rather than
        // taking a parameter.
        currentIndex = index;

        EducationElement element = getCurrentElement();

        if (element == null) {
            return;
        }

        if (webViewFragment != null) {
            loadEducationPage(element);
        }

        if (educationTitle != null) {
            // Writing the index back to the shared title object lets the table of contents and
            // later loads resume on this page.
            educationTitle.setIndex(index);
        }

        updatePageUi(index, true);
    }

    /**
     * Updates the paging controls: the seek bar, the forward and back buttons and the page index label.
     *
     * @param index The index of the page to display.
     */
    private void updatePageUi(int index, boolean shouldSmoothScroll) {
        if (elementList == null) {
            // If a UI update is triggered before the element list is loaded, hide the page control
            // UI.
            setControlsHidden(true);
            return;
        }

        setControlsHidden(false);
        setControlsEnabled(true);

        // The seek bar range is 0 to count - 1, so its progress equals the page index directly.
        // For example, 5 pages give a max of 4.
        pageSeekBar.setMax(elementList.getAllPoints().size() - 1);

        // Move the seek bar to the current page only when requested.
        if (shouldSmoothScroll) {
            // While the user drags, the seek bar already sits at the right place, so it is moved
            // only for navigation that came from code.
            pageSeekBar.setProgress(currentIndex, shouldSmoothScroll);
        }

        Context context = getContext();

        if (context != null) {
            final String currentPage = context.getString(R.string.wp_education_book_navigation_current_page_number_label,
                    // Since the user starts with a page number of 1.
                    String.format(Locale.getDefault(), "%d", index + 1),
                    String.format(Locale.getDefault(), "%d", elementList.getAllPoints().size())
            );

            pageIndexText.setText(currentPage);
        }
    }

    private void showTableOfContents() {
        if (educationTitle == null) {
            return;
        }

        TableOfContentsFragment contentsFragment;

        if (encounterContext != null) {
            contentsFragment = TableOfContentsFragment.newInstance(
                this.encounterContext,
                true);
        } else {
            contentsFragment = TableOfContentsFragment.newInstance(
                this.patientContext,
                false);
        }

        contentsFragment.show(getChildFragmentManager(), DIALOG_TAG_TABLE_OF_CONTENTS);
    }

    /**
     * Closes the table of contents, if present.
     */
    private void dismissTableOfContents() {
        TableOfContentsFragment existingDialog = (TableOfContentsFragment)getChildFragmentManager().findFragmentByTag(DIALOG_TAG_TABLE_OF_CONTENTS);

        if (existingDialog != null) {
            existingDialog.dismiss();
        }
    }

    /**
     * Displays the server error.
     * @param ex The failure reported by the web service.
     */
    private void showError(WebServiceFailedException ex) {
        // No loading is occurring; hide any existing indicator.
        loadingView.setVisibility(View.GONE);

        // Only show errors if the host isn't capable of handling the failure.
        if ((host == null || !host.handleServiceFailure(ex)) && getActivity() != null) {
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    //endregion

    //region Status endpoints

    /**
     * Marks the current element with the status for the given numeric code.
     *
     * @param statusCode The numeric status code for an {@link EducationStatusEnum} item.
     */
    public void setStatusFromCode(final int statusCode) {
        EducationStatusEnum updateStatus = null;

        // Codes outside 0 to 4 leave updateStatus null and are ignored, so nothing is recorded.
        switch (statusCode) {
            case 0: // Unread
                updateStatus = EducationStatusEnum.Unread;
                break;

            case 1: // Read
                updateStatus = EducationStatusEnum.Read;
                break;

            case 2: // Done
                updateStatus = EducationStatusEnum.Done;
                break;

            case 3: // Hidden
                updateStatus = EducationStatusEnum.Hidden;
                break;

            case 4: // Question
                updateStatus = EducationStatusEnum.Question;
                break;
        }

        if (updateStatus != null) {
            setElementStatus(updateStatus);
        }
    }

    /**
     * Handles the processing of education status codes broadcasted within the app from the web view client.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered for this action, but the action is checked again so other
            // broadcasts reaching it are ignored.
            if (!ACTION_EDUCATION_POINT_STATUS_UPDATE.equals(BroadcastGlobalsKt.getActionOrEmpty(intent))) {
                return;
            }

            // Only handle updates when a current element is available.
            Optional.ofNullable(getCurrentElement())
                    .ifPresent(element -> handleStatusUpdate(intent, element));
        }

        private void handleStatusUpdate(@NonNull Intent intent, @NonNull EducationElement currentElement) {
            // A missing status extra defaults to 0, which setStatusFromCode maps to Unread.
            int statusCode = intent.getIntExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_STATUS", 0);
            String identifier = intent.getStringExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_IED_ID");

            // Ignore broadcasts without an identifier or for an element that isn't shown anymore.
            if (identifier == null ||
                    !identifier.equalsIgnoreCase(currentElement.getElementId())) {
                return;
            }

            // Process the status by storing it.
            setStatusFromCode(statusCode);
        }
    };

    /**
     * Handles the registration of this book fragment to receive status updates from the web view and
     * update the UI to reflect the updates.
     *
     * @param context A context to register the status listener on.
     */
    private void registerStatusReceiver(Context context) {
        BroadcastManager.registerReceiver(context, statusReceiver, ACTION_EDUCATION_POINT_STATUS_UPDATE);
    }

    /**
     * Navigates the web view back when it is in its embedded state.
     *
     * @return {@code true} if the web view went back; otherwise {@code false}.
     */
    @Override
    public boolean hasPendingChanges() {
        WebView webview = webViewFragment.getWebView();

        // Only an embedded web view consumes back navigation. Returning true tells the host the
        // back press was handled here.
        if (webViewFragment.isEmbedded()) {
            webViewFragment.onBlobFileLoaded(false);

            if (webview.canGoBack()) {
                webview.goBack();

                return true;
            }
        }

        return false;
    }

    /**
     * Handles selections made in the table of contents.
     *
     * By implementing {@link TableOfContentsFragment.TableOfContentsHost}, the book fragment is
     * informed when a user selects a page in the list through {@link #onPageSelected(String)}.
     *
     * @param elementId the page element that was selected.
     */
    @Override
    public void onPageSelected(String elementId) {
        // findElementIndex returns null when no element has the given key. The dialog is still
        // dismissed in that case.
        Integer index = findElementIndex(elementId); // May be null if not found.

        if (index != null) {
            goToPage(index);
        }

        dismissTableOfContents();
    }

    //endregion
}
