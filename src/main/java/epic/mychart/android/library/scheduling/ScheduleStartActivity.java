/*
 * Drives the first step of booking a visit: the user picks a reason for visit and a provider at a
 * location, then moves on to a slot search. Data loads in a chain of three server requests:
 * scheduling information (the reasons), then visit types for the chosen reason, then providers and
 * departments for that reason. Each callback stores its result in the retained ScheduleState and
 * starts the next step. Selections live in reasonIndex, serId and centerId, are saved to the
 * bundle and to AppPreferences, and are restored from preferences when providers arrive. The same
 * activity also receives the completion intent at the end of scheduling and sends the user back to
 * the screen recorded in Origin.
 */
package epic.mychart.android.library.scheduling;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPProvider;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customadapters.LocationListAdapter;
import epic.mychart.android.library.customadapters.ReasonListAdapter;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.images.ProviderPhotoFeature;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlObjectHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Schedule Start Activity is intended to pick Reason for Visit and Location/Provider.
 *  No parameter is required. It loads the scheduling information from the server.
 */
public class ScheduleStartActivity extends TitledMyChartActivity {
	/**
	 * Set of parameters which need to be stored
	 */
	private static final String IS_BUTTON_ENABLED_STATE = "is_button_enabled",
									REASON_FOR_VISIT_INDEX_STATE = "reason_for_visit_index",
									SERVICE_ID_STATE = "ser_id",
									CENTER_ID_STATE = "center_id";

	/**
	 * Location sections for the provider dialog: keys are center Category objects ordered by
	 * CategoryComparator, values are lists of Provider. buildProviderSections refills it on every
	 * open, and the dialog's click listener reads the same instance to map a row back to a center,
	 * so both see the same pruned sections.
	 */
	private final TreeMap providerSections = new TreeMap(new CategoryComparator());

	private TextView reasonValueText,
				  providerValueText,
				  providerLocationText;
	private View reasonLoadingView,
				 providerImageLoading,
				 providerContainer;
	private ProviderImageView providerImage;
	private CustomButton findAvailableButton;
	private ListView providerList;

	private androidx.appcompat.app.AlertDialog reasonDialog,
								  providerDialog;
	private LocationListAdapter locationAdapter;

	/**
	 * reasonReady holds the reason dialog back until showReasonForVisit has shown a reason.
	 * dataLoaded holds the provider dialog back until restoreSelection has run, and
	 * showLoadingState clears it again.
	 */
	private boolean reasonReady,
					dataLoaded;
	/**
	 * onFindAvailableTimes checks this flag, not the button view.
	 */
	private boolean findEnabled;

	/**
	 * Position in state.reasons, -1 until showReasonForVisit picks a saved or default reason.
	 * While it is negative, loadVisitTypes and loadProviders start no request.
	 */
	private int reasonIndex = -1;
	/**
	 * An empty string means not chosen; findMatchingProviders then searches for a primary care
	 * provider or infers the center.
	 */
	private String serId = "",
				   centerId = "";

	/**
	 * Screen that started scheduling; handleIntent uses it to decide where to return on
	 * completion. MESSAGE_BODY takes no branch there and only finishes.
	 */
	public enum Origin {
		APPOINTMENTS_ACTIVITY,
		MAIN_ACTIVITY,
		MESSAGE_BODY,
		LIBRARY
	}
	private Origin origin;

	/**
	 * Builds the intent sent back to this activity when scheduling is done; handleIntent sees
	 * ACTION_COMPLETE, routes by origin using the csn, and finishes.
	 */
	public static Intent createCompleteIntent(Context context, String csn, Origin origin) {
		Intent scheduleCompleteIntent = new Intent(context, ScheduleStartActivity.class);
		scheduleCompleteIntent.setAction("epic.mychart.android.library.scheduling.library.ACTION_COMPLETE");
		scheduleCompleteIntent.putExtra("epic.mychart.android.library.scheduling.library.EXTRA_CSN", csn);
		scheduleCompleteIntent.putExtra("epic.mychart.android.library.scheduling.library.EXTRA_ORIGIN", origin);
		return scheduleCompleteIntent;
	}

	public static Intent createStartIntent(Context context, Origin origin) {
		return createStartIntentWithProvider(context, origin, null);
	}

	/**
	 * ACTION_START takes no branch in handleIntent, so the screen loads through onNoContent as
	 * usual.
	 */
	public static Intent createStartIntentWithProvider(Context context, Origin origin, IWPProvider provider) {
		Intent scheduleStartIntent = new Intent(context, ScheduleStartActivity.class);
		scheduleStartIntent.setAction("epic.mychart.android.library.scheduling.library.ACTION_START");
		scheduleStartIntent.putExtra("epic.mychart.android.library.scheduling.library.EXTRA_ORIGIN", origin);
		return scheduleStartIntent;
	}

	/**
	 * Handed out by getRetainedState and swapped back in by onRetainedState, so loaded server data
	 * and the chosen provider outlive the activity instance; the bundle holds only the index and
	 * ids.
	 */
	private ScheduleState state = new ScheduleState();

	private class ScheduleState {
		public final ArrayList reasons = new ArrayList();

		SchedulingPermissionParser schedulingInfo;
		SchedulingPreferences visitTypeInfo;
		SchedulingOptionsParser providerInfo;

		public Provider selectedProvider;

		/**
		 * True only when all three requests have succeeded and at least one reason exists; an
		 * empty reason list keeps hasRequiredData false.
		 */
		public boolean isReady() {
			return providerInfo != null && visitTypeInfo != null && schedulingInfo != null && reasons.size() > 0;
		}
	}

	/**
	 * Reload visit type data without forcing a refresh.
	 */
	private void reloadVisitTypes() {
		loadVisitTypes(false);
	}

	@Override
	protected boolean hasRequiredData() {
		return state != null && state.isReady();
	}

	@Override
	protected void onSaveContent(Bundle outState) {
		// selectedProvider is not saved here; it comes back with the retained state or is rebuilt
		// by restoreSelection from serId and centerId.
		outState.putBoolean(IS_BUTTON_ENABLED_STATE, findEnabled);
		outState.putInt(REASON_FOR_VISIT_INDEX_STATE, reasonIndex);
		outState.putString(SERVICE_ID_STATE, serId);
		outState.putString(CENTER_ID_STATE, centerId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		handleIntent(intent);

	}

	/**
	 * For a completion intent, sends the user back and finishes; any other action leaves the
	 * activity running.
	 */
	private void handleIntent(Intent intent) {
		//Get the originating Activity from intent
		origin = (Origin) (intent.getSerializableExtra("epic.mychart.android.library.scheduling.library.EXTRA_ORIGIN"));

		//Default to the main activity
		if (origin == null) {
			origin = Origin.MAIN_ACTIVITY;
		}

		String action = intent.getAction();
		if (action != null && action.equals("epic.mychart.android.library.scheduling.library.ACTION_COMPLETE")) {
			//Scheduling has completed, return to the originating screen.
			switch (origin) {
				// A library caller only gets RESULT_OK, delivered when finish runs below.
				case LIBRARY:
					setResult(RESULT_OK);
					break;
				// CLEAR_TOP brings back an existing main screen and closes the activities above
				// it.
				case MAIN_ACTIVITY:
					Intent appointments = MyChartManager.getMainActivityIntentInternal(this);
					appointments.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(appointments);
					break;
				// When the appointments feature is off, or no appointment intent is built, nothing
				// is started and the activity just finishes.
				case APPOINTMENTS_ACTIVITY:
					if (AppointmentListFragment.isCurrentPatientFeatureEnabled()) {
						String csn = intent.getStringExtra("epic.mychart.android.library.scheduling.library.EXTRA_CSN");
						Intent apptIntent = AppointmentListFragment.createIntentWithCsn(this, csn, null);
						if (apptIntent != null) {
							apptIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(apptIntent);
						}
						break;
					}
			}
			finish();
		}
	}

	@Override
	protected void onRestoreContent(Bundle savedInstanceState) {
		// Restoring reasonIndex lets showReasonForVisit keep the earlier choice instead of the
		// saved preference.
		findEnabled = savedInstanceState.getBoolean(IS_BUTTON_ENABLED_STATE);
		reasonIndex = savedInstanceState.getInt(REASON_FOR_VISIT_INDEX_STATE);
		serId = savedInstanceState.getString(SERVICE_ID_STATE);
		centerId = savedInstanceState.getString(CENTER_ID_STATE);
	}

	@Override
	protected boolean onRetainedState(Object retainedState) {
		if (retainedState != null) {
			// Replaces the fresh ScheduleState from the field initializer with the one from the
			// previous instance.
			state = (ScheduleState)retainedState;
		}
		return false;
	}

	/**
	 * Retained data is complete here, so the views are refilled from state without any request.
	 */
	@Override
	protected void onContentReady() {
		//Display reason for visit
		showReasonForVisit();
		//Display provider list
		updateProviderSection();
	}

	@Override
	protected void onNoContent() {
		// A retained state may already hold scheduling information; then the reasons request is
		// skipped and the chain resumes at visit types without forcing a refresh.
		if (state.schedulingInfo == null) {
			//Need to download basic information.
			CustomAsyncTask aTask = new CustomAsyncTask(this, new XmlObjectHandler() {
				@Override
				public void writeObject(Object context) {
					onInformationLoaded((SchedulingPermissionParser)context);
				}
				@Override
				public void onError(ServerResponse aResponse) {
					onDeviceLoadFailed(aResponse, true);
				}
				public void onInformationLoaded(SchedulingPermissionParser info) {
					state.schedulingInfo = info;
					// Clearing before adding keeps the list from doubling if the information is
					// loaded again.
					state.reasons.clear();
					state.reasons.addAll(state.schedulingInfo.getReasonsForVisit().getItems());
					// Visit types are requested only when a reason can be shown; with no reasons
					// or no permission, the warning stays and the chain stops.
					if (showReasonForVisit()) {
						loadVisitTypes(true);
					}
				}
			});
			// The task's own progress is off; the loading views set by onInitialize and
			// showLoadingState show progress instead.
			aTask.setShowProgress(false);
			aTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
			aTask.getObjectOf("scheduling/information", null, SchedulingPermissionParser.class, "SchedulingInformation");
		} else if (showReasonForVisit()) {
			reloadVisitTypes();
		}
	}

	@Override
	protected boolean shouldReloadOnResume() {
		return false;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.wp_sch_schedule_start;
	}

	public void onFindAvailableTimes(View v) {
		// Without a provider and reason, the click only shows the select-provider prompt.
		if (findEnabled) {
			//Save selected reason and provider information for future
			savePreferences();

			//Map provider id to departments
			HashMap<String, ArrayList<String>> providerDepartmentsMap = new HashMap<>(1);
			// Only one provider goes into the map, so it is sized for one entry and its list for
			// at most that provider's departments.
			providerDepartmentsMap.put(state.selectedProvider.getId(), new ArrayList<String>(state.selectedProvider.getDepartmentIds().size()));

			//Fill the map for departments in the center
			ArrayList departments = state.providerInfo.getSchedulingDepartments().getItems();
			// Keeps the provider's departments that lie in the chosen center. Example: D1 in C1,
			// D2 in C2 and an unknown D3, with centerId C1, give [D1]; D3 is skipped because
			// indexOf returns -1.
			for (String id : (ArrayList<String>)state.selectedProvider.getDepartmentIds()) {
				int index = departments.indexOf(new Department(id));
				if (index < 0) {
					continue;
				}
				Department department = (Department)departments.get(index);
				if (centerId.equals(department.getCenter().getValue())) {
					//The department is selected location
					providerDepartmentsMap.get(state.selectedProvider.getId()).add(id);
				}
			}

			// The slot search gets the visit type's allowed date range, the id of the reason at
			// reasonIndex, the provider and the origin, which it needs so completion can route
			// back the same way.
			Intent intent = SlotsViewActivity.createIntent(this, providerDepartmentsMap, state.visitTypeInfo.getDetails().getAllowedStartDate(), state.visitTypeInfo.getDetails().getAllowedEndDate(), ((Category)state.schedulingInfo.getReasonsForVisit().getItems().get(reasonIndex)).getId(), state.selectedProvider, origin);
			// SINGLE_TOP reuses a slots screen already at the top instead of stacking another.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else {
			showMessage(R.string.wp_locationandprovider_selectprovider);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A completion intent delivered to an existing instance is routed the same way as one
		// delivered at creation.
		handleIntent(intent);
	}

	@SuppressLint("InflateParams")
	public void onProviderLocation(View v) {
		// dataLoaded is true only after restoreSelection, so the dialog never opens while
		// providers are loading.
		if (dataLoaded) {
			// Sections are rebuilt on every open because provider data may have been reloaded for
			// a new reason.
			final int selectedPosition = buildProviderSections(providerSections);
			//Lazy initialize dialog box
			if (providerDialog == null) {
				// Built once and kept; onReasonForVisit sets providerDialog to null on a reason
				// change, so the next open builds it again.
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
				View contentView = getLayoutInflater().inflate(R.layout.wp_sch_location_and_provider, null);
				builder.setCancelable(true);
				locationAdapter = new LocationListAdapter(this);
				providerList = (ListView) contentView.findViewById(R.id.LocationAndProvider_List);
				providerList.setAdapter(locationAdapter);
				providerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						//Use adapter's get item
						state.selectedProvider = (Provider) locationAdapter.getItem(position);
						serId = state.selectedProvider.getId();
						// The center is found by walking the sections, each counting one header
						// row plus its providers. Example: section A with 3 providers and B with
						// 2, position 6: A ends at 4, which is not past 6, B ends at 7, so
						// centerId becomes B's value.
						int end = 0;
						//Find the provider's center id
						for (Object key : providerSections.keySet()) {
							end += ((ArrayList) providerSections.get(key)).size() + 1;
							if (end > position) {
								centerId = ((Category) key).getValue();
								break;
							}
						}
						updateProviderSection();
						providerDialog.dismiss();
					}
				});
				builder.setView(contentView);
				providerDialog = builder.create();
			}
			// Clearing before refilling makes a reopened dialog show only the current centers, in
			// TreeMap order, matching the positions computed in buildProviderSections.
			locationAdapter.clearSections();
			//Fill Sections
			for (Object key : providerSections.keySet()) {
				locationAdapter.addSection(((Category) key).getName(), new ProviderListAdapter(this, (List) providerSections.get(key)));
			}
			locationAdapter.notifyDataSetChanged();
			providerDialog.show();

			// setSelectionFromTop scrolls the checked row into view 80 pixels below the list top;
			// with no selection, the list returns to its first row.
			if (selectedPosition >= 0) {
				providerList.setItemChecked(selectedPosition, true);
				providerList.setSelectionFromTop(selectedPosition, 80);
			} else {
				providerList.clearChoices();
				providerList.setSelectionFromTop(0, 0);
			}
		}
	}

	@SuppressLint("InflateParams")
	public void onReasonForVisit(View v) {
		// reasonReady is set by showReasonForVisit, so the dialog waits for the reasons list.
		if (reasonReady) {
			if (reasonDialog == null) {
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setTitle(R.string.wp_reasonforvisit_title);
				reasonDialog = builder.create();
				View root = reasonDialog.getLayoutInflater().inflate(R.layout.wp_sch_reason_for_visit, null);
				((TextView)root.findViewById(R.id.ReasonForVisit_Instructions)).setText(CustomStrings.resolveString(this, CustomStrings.StringType.SCHEDULE_REASON_FOR_VISIT_NOTE));
				ReasonListAdapter reasonAdapter = new ReasonListAdapter(this, state.reasons);
				ListView reasonList = (ListView)root.findViewById(R.id.ReasonForVisit_Reasons);
				reasonList.setAdapter(reasonAdapter);
				// Pre-checks the current reason when the dialog is first built.
				reasonList.setItemChecked(reasonIndex, true);
				reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Picking a new reason resets the provider dialog and reloads visit types
						// and providers with a forced refresh.
						if (position != reasonIndex) {
							providerDialog = null;
							reasonIndex = position;
							if (showReasonForVisit()) {
								loadVisitTypes(true);
							}
						}
						// After a forced reload, showLoadingState has already cleared
						// selectedProvider, so this only re-enables the button when the reason was
						// unchanged.
						if (state.selectedProvider != null) {
							setFindEnabled(true);
						}
						reasonDialog.dismiss();
					}
				});
				reasonDialog.setView(root);
				reasonDialog.setOwnerActivity(this);
			}
			reasonDialog.show();
		}
	}

	@Override
	protected Object getRetainedState() {
		return state;
	}

	protected void updateProviderSection() {
		// The spinner is hidden in both branches; restoreSelection shows the photo if it finds a
		// provider.
		providerImageLoading.setVisibility(View.GONE);
		if (state.providerInfo == null || state.providerInfo.getSchedulingProviders().getItems().size() == 0) {
			// No provider data or an empty provider list means nothing can be booked for this
			// reason, so the container is made unclickable.
			providerValueText.setText(R.string.wp_locationandprovider_cannotscheduleforreason);
			providerLocationText.setText("");
			//Lock provider section
			providerContainer.setFocusable(false);
			providerContainer.setClickable(false);
		} else {
			restoreSelection();
			//Unlock provider section
			providerContainer.setFocusable(true);
			providerContainer.setClickable(true);
		}
	}

	protected boolean showReasonForVisit() {
		// Returns false with a warning when scheduling is not allowed or no reasons exist; callers
		// then skip loading visit types.
		if (!state.schedulingInfo.isAllowed() || state.reasons.size() == 0) {
			//No reasons present in list error out
			showWarning(R.string.wp_reasonforvisit_empty);
			return false;
		}

		// Only the first display chooses an index; later calls keep the user's pick or the
		// restored one.
		if (reasonIndex < 0) {
			//Look up reason for visit from preferences
			String reason = AppPreferences.getString(AppPreferences.getSessionKey() + "Preference_Scheduling_Reason", "");
			// indexOf compares with equals against a probe carrying only the saved value; an empty
			// or unmatched value leaves the index at -1, which the next check turns into 0.
			if (reason.length() > 0) {
				Category searchItem = new Category();
				searchItem.setValue(reason);
				reasonIndex = state.reasons.indexOf(searchItem);
			}

			//Not found default to first item
			if (reasonIndex < 0) {
				reasonIndex = 0;
			}
		}

		//Set reason to indexed location
		String reason = ((Category)state.reasons.get(reasonIndex)).toString();
		reasonValueText.setText(reason);
		reasonLoadingView.setVisibility(View.GONE);
		reasonReady = true;
		return true;
	}

	/**
	 * Sets up the views and their themed colors.
	 */
	@Override
	protected void onInitialize() {
		setTitle(BaseFeatureType.SCHEDULE_APPOINTMENT.getName(this));

		TextView headView = (TextView)findViewById(R.id.ScheduleStart_Header);
		headView.setText(CustomStrings.resolveString(this, CustomStrings.StringType.SCHEDULE_HEADER));

		//Setup references for future uses
		reasonValueText = (TextView)findViewById(R.id.ScheduleStart_ReasonForVisitValue);
		providerValueText = (TextView)findViewById(R.id.ScheduleStart_LocationProviderValue);
		providerLocationText = (TextView)findViewById(R.id.ScheduleStart_LocationProviderLocation);
		findAvailableButton = (CustomButton)findViewById(R.id.ScheduleStart_FindAvailableTimes);
		findAvailableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFindAvailableTimes(v);
			}
		});
		reasonLoadingView = findViewById(R.id.ScheduleStart_ReasonForVisitLoading);
		providerImage = (ProviderImageView)findViewById(R.id.ScheduleStart_LocationProviderImage);
		providerImageLoading = findViewById(R.id.ScheduleStart_LocationProviderImageLoading);
		providerContainer = findViewById(R.id.ScheduleStart_LocationProviderContainer);

		//Configure views initially
		reasonValueText.setText(R.string.wp_loadingdialog_general);
		reasonLoadingView.setVisibility(View.VISIBLE);

		//Set themed colors for content.
		IPETheme theme = ContextProvider.getCurrentTheme();
		// Without a current theme, the layout's default colours stay.
		if (theme != null) {
			findViewById(R.id.ScheduleStart_Content).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
			((TextView)findViewById(R.id.ScheduleStart_ReasonForVisitHeader)).setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
			((TextView)findViewById(R.id.ScheduleStart_LocationProviderHeader)).setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
			headView.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
		}

		//Display loading indicator
		showLoadingState();
	}

	/**
	 * Every fresh request for visit types or providers starts here, so the find button and the
	 * provider dialog stay locked until restoreSelection runs again.
	 */
	private void showLoadingState() {
		//Update GUI
		state.selectedProvider = null;
		providerValueText.setText(R.string.wp_loadingdialog_general);
		providerLocationText.setText("");
		providerImageLoading.setVisibility(View.VISIBLE);
		providerImage.setVisibility(View.GONE);

		//Not ready to use provider info
		dataLoaded = false;
		setFindEnabled(false);
	}

	/**
	 * Store the selected reason for visit and the selected center and provider.
	 */
	private void savePreferences() {
		// Needs a valid reasonIndex and a selected provider; it runs only from
		// onFindAvailableTimes when findEnabled is set, and the flag is set only with both
		// present.
		Category reason = (Category)state.reasons.get(reasonIndex);
		AppPreferences.putString(AppPreferences.getSessionKey() + "Preference_Scheduling_Reason", reason.getValue());
		// The provider choice is keyed per reason position. Example: session key K, reasonIndex 2,
		// centerId C1 and provider P7 store C1|P7^ under K2^Preference_Scheduling_Provider, which
		// restoreSelection splits at | and ^.
		String hash = AppPreferences.getSessionKey() + reasonIndex + "^";
		String providerId = state.selectedProvider.getId();
		AppPreferences.putString(hash + "Preference_Scheduling_Provider", centerId + "|" + providerId + "^");
	}

	/**
	 * @param visible Whether the find available times button is enabled
	 */
	private void setFindEnabled(boolean visible) {
		// The button's pseudo-enabled look is kept in step with findEnabled.
		findEnabled = visible;
		findAvailableButton.setPseudoEnabled(visible);
	}

	/**
	 * Load visit types.
	 *
	 * @param forceRefresh True when refresh is MUST, or false when device scope data already loaded.
	 */
	protected void loadVisitTypes(final boolean forceRefresh) {
		//Do not load visit type when there is no reason selected
		if (reasonIndex >= 0 && (state.visitTypeInfo == null || forceRefresh)) {
			//Initialize and load visit type information
			showLoadingState();
			// forceRefresh is passed on to loadProviders in the callback, so a forced reload
			// fetches providers again too.
			CustomAsyncTask aTask = new CustomAsyncTask(this, new XmlObjectHandler() {
				@Override
				public void writeObject(Object context) {
					onVisitTypesLoaded((SchedulingPreferences)context);
				}
				@Override
				public void onError(ServerResponse aResponse) {
					onDeviceLoadFailed(aResponse, false);
				}
				public void onVisitTypesLoaded(SchedulingPreferences info) {
					state.visitTypeInfo = info;
					loadProviders(forceRefresh);
				}
			});
			aTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
			aTask.setShowProgress(false);
			// The request's only parameter is the value of the reason at reasonIndex.
			aTask.getObjectOf("scheduling/visitTypes", new String[]{((Category)state.schedulingInfo.getReasonsForVisit().getItems().get(reasonIndex)).getValue()}, SchedulingPreferences.class, "VisitTypeInformation");
		} else {
			// Reached with no reason chosen or with visit types already loaded; loadProviders
			// handles both.
			reloadProviders();
		}
	}

	/**
	 * Reload provider data without forcing a refresh.
	 */
	private void reloadProviders() {
		loadProviders(false);
	}

	/**
	 * Load provider
	 * @param forceRefresh True when refresh is required, false when device scope data already loaded.
	 */
	protected void loadProviders(final boolean forceRefresh) {
		// Branches are checked in order: no reason, a visit type that cannot be scheduled, cached
		// providers without a forced refresh, and only then a new request.
		if (reasonIndex < 0) {
			updateProviderSection();
			return;
		} else if (state.visitTypeInfo == null || !state.visitTypeInfo.getDetails().isCanSchedule()) {
			// Only the spinner is hidden; the provider text keeps its current value while the
			// message explains that booking is not possible.
			providerImageLoading.setVisibility(View.GONE);
			showMessage(R.string.wp_locationandprovider_cannotscheduleforreason);
			return;
		} else if (state.providerInfo != null && !forceRefresh) {
			updateProviderSection();
			return;
		} else {
			//Initialize and load provider information
			showLoadingState();
			CustomAsyncTask retrieveDataTask = new CustomAsyncTask(this, new XmlObjectHandler() {
				@Override
				public void writeObject(Object obj) {
					onProvidersLoaded((SchedulingOptionsParser)obj);
				}
				@Override
				public void onError(ServerResponse aResponse) {
					onDeviceLoadFailed(aResponse, false);
				}
				public void onProvidersLoaded(SchedulingOptionsParser info) {
					state.providerInfo = info;
					// updateProviderSection calls restoreSelection, which picks a saved or default
					// provider and sets dataLoaded.
					updateProviderSection();
				}
			});
			retrieveDataTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
			retrieveDataTask.setShowProgress(false);
			retrieveDataTask.getObjectOf("scheduling/providers", new String[]{((Category)state.schedulingInfo.getReasonsForVisit().getItems().get(reasonIndex)).getValue()}, SchedulingOptionsParser.class, "SchedulingProvidersInformation");
		}
	}

	/**
	 * Restore selected provider. This method depends on the provider
	 * information held in the state.
	 */
	private void restoreSelection() {
		//If no provider has been selected yet
		if (state.selectedProvider == null) {
			//Look up data from preferences
			String hash = AppPreferences.getSessionKey() + reasonIndex + "^";
			String provider = AppPreferences.getString(hash + "Preference_Scheduling_Provider", "");
			// The value has the form center|provider^, written by savePreferences, so the center
			// lies before | and the provider between | and ^.
			if (provider.length() > 0) {
				//Parse out center ID and provider ID.
				this.centerId = provider.substring(0, provider.indexOf("|"));
				this.serId = provider.substring(provider.indexOf("|") + 1, provider.indexOf("^"));
				//If we found the provider through preferences
				if (serId.length() > 0 && centerId.length() > 0) {
					//Get provider list for provider.
					ArrayList list = findMatchingProviders();
					//If list is present
					if (list != null && list.size() > 0) {
						// With both ids set, findMatchingProviders returns at most that provider,
						// and only if it still has a department in the saved center.
						state.selectedProvider = (Provider)list.get(0);
					}
				}
			}

			//If we were not lucky set by location as default.
			if (state.selectedProvider == null) {
				//This should clear saved provider information
				this.centerId = "";
				this.serId = "";
				// With both ids blank, the search looks for a single primary care provider whose
				// departments lie in a single center; an ambiguous match returns null and leaves
				// no selection.
				ArrayList list = findMatchingProviders();
				//If list is present
				if (list != null && list.size() > 0) {
					state.selectedProvider = (Provider)list.get(0);
				}
			}
		}

		//Update GUI with selected provider
		if (state.selectedProvider == null) {
			//This should clear saved provider information
			this.centerId = "";
			// With ids cleared, computeSelectedPosition finds no row and the dialog opens with
			// nothing checked.
			this.serId = "";
			//If we are not lucky.
			providerImageLoading.setVisibility(View.GONE);
			providerImage.setVisibility(View.GONE);
			providerValueText.setText(R.string.wp_locationandprovider_selectprovider);
			providerLocationText.setText("");
			//We are very unhappy
			setFindEnabled(false);
		} else {
			//We are happy to proceed
			providerValueText.setText(state.selectedProvider.getName());
			//Tie with correct location
			for (Category location : (ArrayList<Category>)state.providerInfo.getCenters().getItems()) {
				// Shows the name of the center whose value equals centerId; with no match, the
				// line keeps its current text.
				if (centerId.equals(location.getValue())) {
					providerLocationText.setText(location.getName());
				}
			}

			//Show the provider's picture
			bindProviderImage(state.selectedProvider, providerImage, providerImageLoading);
			if (reasonIndex >= 0) {
				//A reason has been selected allow onwards
				setFindEnabled(true);
			}
		}
		// Set in both branches, so the provider dialog can open even when nothing was selected.
		dataLoaded = true;
	}

	/**
	 * @param selected Selected provider
	 * @param image An image view that needs to be filled
	 * @param loadingImage Loading indicator to hide
	 */
	private void bindProviderImage(Provider selected, ProviderImageView image, View loadingImage) {
		loadingImage.setVisibility(View.GONE);

		// When photos are off, the image view is hidden.
		if (ProviderPhotoFeature.isProviderPhotosEnabled()) {
			image.setVisibility(View.VISIBLE);
			image.loadImage(selected, selected.getName());
		} else {
			image.setVisibility(View.GONE);
		}
	}

	/**
	 * Filter and find available options
	 *
	 * @return Matching providers, or null when the match is ambiguous
	 */
	private ArrayList findMatchingProviders() {
		//Input filter
		ArrayList<Department> depQuery = new ArrayList<>();
		//Output collection
		ArrayList selectedProvider = new ArrayList(1);

		//Check for sources missing
		boolean prvQueryFlag = StringUtils.isBlank(serId);
		// prvQueryFlag means no provider id was given, so primary care providers are searched;
		// serQueryFlag means no center was given, so the provider's single center is inferred.
		// Both flags are fixed here even though serId and centerId change inside the loop.
		boolean serQueryFlag = StringUtils.isBlank(centerId);

		//Query and merge
		Category validCenter = null;
		for (Provider provider : (ArrayList<Provider>)state.providerInfo.getSchedulingProviders().getItems()) {
			// && binds tighter than ||, so a provider matches when it is a primary care provider
			// during that search, or when its id equals serId.
			if (prvQueryFlag && provider.isPcp() || serId.equals(provider.getId())) {
				//We get matching PROVIDER
				//Find centers
				if (prvQueryFlag && !StringUtils.isBlank(serId)) {
					//Reset to invalid value when more than one primary care provider matches
					centerId = "";
					// During a primary care search, serId is non-blank only after an earlier
					// provider was accepted below, so a second match is ambiguous and the method
					// returns null.
					serId = "";
					selectedProvider = null;
					break;
				}

				//Find match departments
				for (Department department : (ArrayList<Department>)state.providerInfo.getSchedulingDepartments().getItems()) {
					//Check if the department is in providers list or not
					if (provider.getDepartmentIds().indexOf(department.getId()) >= 0) {
						//Find corresponding center
						Category visitLocation = department.getCenter();
						// Without a center, every matching department must share one center.
						// Example: departments in C1 and C1 set centerId to C1, but C1 then C2
						// clears both ids and returns null.
						if (serQueryFlag) {
							//Set the valid center once any matching department found
							if (validCenter != null && !validCenter.equals(visitLocation)) {
								//Reset to invalid value when there are multiple centers for this
								//provider query
								centerId = "";
								serId = "";
								return null;
							}
							validCenter = visitLocation;
							// centerId is filled in as soon as a center is found, so
							// restoreSelection and savePreferences see the inferred center.
							this.centerId = visitLocation.getValue();
							depQuery.add(department);
						} else {
							// With a center given, only departments in that center count.
							if (visitLocation.getValue().equals(centerId)) {
								depQuery.add(department);
							}
						}
					}
				}
				if (prvQueryFlag) {
					//If there are matching departments add the provider
					if (depQuery.size() > 0) {
						//There is provider and center values at this point
						selectedProvider.add(provider);
						// Recording serId here is what lets the next primary care provider trigger
						// the ambiguity check above.
						this.serId = provider.getId();
					}
				} else {
					//It was a provider query. Append to the list.
					//If there are matching departments add the provider
					if (depQuery.size() > 0) {
						selectedProvider.add(provider);
					}
					// A provider query stops at the first provider with a matching id, whether or
					// not it had departments in the center.
					break;
				}
			}
		}

		// An empty list when nothing matched, otherwise a list holding at most one provider; the
		// ambiguity branches return null instead.
		return selectedProvider;
	}

	/**
	 * Starting from the top compute the position of the select provider in the
	 * adapter.
	 *
	 * @param providerSections provider sections collection
	 * @return Provider row position
	 */
	private int computeSelectedPosition(TreeMap providerSections) {
		//Start index from zero
		int index = 0;
		//Set of sections which are going to be removed.
		ArrayList<Category> emptySet = new ArrayList<>();
		// freeze turns true once the selected provider is found and stops index from growing. The
		// loop still goes on, so every later section is sorted and empty ones are collected.
		boolean freeze = false;

		for (Category center : (Set<Category>)providerSections.keySet()) {
			ArrayList providers = (ArrayList)providerSections.get(center);
			//Remove any empty section
			if (providers.size() == 0) {
				// Empty keys are removed after the loop, because removing them while iterating
				// keySet would throw ConcurrentModificationException.
				emptySet.add(center);
			} else {
				//Reorder list before positioning
				Collections.sort(providers);
				//If this is our category start looking
				if (centerId.equals(center.getValue())) {
					//Start looking through providers list
					int offset = 0;
					// Sorting happens before the scan so the counted position matches the order of
					// the list handed to the dialog.
					for (Provider provider : (ArrayList<Provider>)providerSections.get(center)) {
						if (serId.equals(provider.getId())) {
							// The +1 skips the section's header row. Example: section A with 3
							// providers, then B with the selected provider second: A adds 4, B
							// adds 1 + 1, giving row 6.
							index += offset + 1;
							freeze = true;
							break;
						}
						offset++;
					}
				}
				//Not found yet update offset
				if (!freeze) {
					index += providers.size() + 1;
				}
			}
		}

		//Remove any empty section
		for (Category e : emptySet) {
			providerSections.remove(e);
		}

		// -1 tells onProviderLocation to clear the checked row.
		return freeze ? index : -1;
	}

	/**
	 * Build sections collection
	 *
	 * @param providerSections Section collection to be refilled
	 * @return Selected provider row position, or -1 when none is selected
	 */
	private int buildProviderSections(TreeMap providerSections) {
		//Reset sections
		providerSections.clear();

		//Fill sections
		ArrayList departmentList = state.providerInfo.getSchedulingDepartments().getItems();
		HashMap<String, Category> lookup = new HashMap<>();
		// Every center gets a section first, even an empty one; computeSelectedPosition prunes the
		// empty ones afterwards.
		initProviderSections(lookup, providerSections);
		fillProviderSections(departmentList, lookup, providerSections);

		// Computing the position also sorts and prunes providerSections, so the dialog and its
		// click listener use the map only after this call.
		return computeSelectedPosition(providerSections);
	}

	/**
	 * Helper function for
	 * {@link ScheduleStartActivity#buildProviderSections(TreeMap)}
	 *
	 * @param departments Departments collection
	 * @param centerLookup Center lookup collection
	 * @param providerSections Provider list section
	 */
	private void fillProviderSections(ArrayList departments, HashMap centerLookup, TreeMap providerSections) {
		for (Provider provider : (ArrayList<Provider>)state.providerInfo.getSchedulingProviders().getItems()) {
			//This needs n * k iterations, n being the number of providers and
			//k the number of their departments.
			for (String department : (ArrayList<String>)provider.getDepartmentIds()) {
				final Department searchDepartment = new Department(department);
				//Find index of department.
				int index = departments.indexOf(searchDepartment);
				if (index >= 0) {
					// Departments are found by equals against a Department built from the id
					// alone. The center's value is mapped back to its Category key; a center
					// missing from the centers list gives null, and the provider is skipped for
					// it.
					ArrayList<Provider> list = (ArrayList<Provider>)providerSections.get(centerLookup.get(((Department)departments.get(index)).getCenter().getValue()));
					// The contains check keeps a provider with several departments in one center
					// from appearing twice in that section.
					if (list != null && !list.contains(provider)) {
						list.add(provider);
					}
				}
			}
		}
	}

	/**
	 * Helper function for
	 * {@link ScheduleStartActivity#buildProviderSections(TreeMap)}
	 * @param locationLookup Lookup collection
	 * @param providerSections Section collection
	 */
	private void initProviderSections(HashMap locationLookup, TreeMap providerSections) {
		for (Category center : (ArrayList<Category>)state.providerInfo.getCenters().getItems()) {
			providerSections.put(center, new ArrayList());
			// The lookup lets fillProviderSections turn a department's center value into the exact
			// key object stored in the TreeMap.
			locationLookup.put(center.getValue(), center);
		}
	}
}
