package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceFactory;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.service.GetTimeZoneListServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

//Fragment which displays a list of time zones for user to select
public class TimeZoneSelectionFragment extends Fragment {

    /**
     * Bundle key for the opening zone's title; getInitialTimeZone falls back to it when
     * initialTimeZone is unset.
     */
    private static String selectedTimeZoneTitleArg = "ToDo.reminders.TimeZoneSelectionHostFragment.selectedTimeZoneTitle";
    private TimeZoneInfo initialTimeZone;
    /**
     * Created with the fragment, so the adapter and its list outlive any recreation of the view.
     */
    private TimeZoneSelectionAdapter adapter = new TimeZoneSelectionAdapter(this);
    private RecyclerView recyclerView;
    private View loadingView;
    private TextView emptyView;
    private EditText searchBox;
    private View listContainer;
    /**
     * Set once prepareTimeZones finds a recommended zone, which stops its fallback passes.
     */
    private boolean hasSelection = false;
    /**
     * Full filtered-and-sorted list; a search restarts from here when the text does not grow.
     */
    private ArrayList timeZones = new ArrayList();
    private TimeZoneInfo selectedTimeZone;
    /**
     * Previous search text, compared by length in filterTimeZones.
     */
    private String searchText = "";
    /**
     * Becomes true when the request ends, whether it succeeded or failed, so refreshList does not
     * fetch again.
     */
    private boolean listLoaded = false;
    private View rootView;

    private ArrayList getAdapterItems() {
        return adapter.getTimeZones();
    }

    private static TimeZoneSelectionFragment createInstance(PatientContext patientContext, String initialTimeZoneTitle){
        TimeZoneSelectionFragment timeZoneSelectionFragment = new TimeZoneSelectionFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("ToDo_PatientContext", patientContext);
        arguments.putString(selectedTimeZoneTitleArg, initialTimeZoneTitle);
        timeZoneSelectionFragment.setArguments(arguments);
        return timeZoneSelectionFragment;
    }

    /**
     * The title goes into the arguments and the object goes into a field; only arguments survive
     * fragment recreation, which is the case getInitialTimeZone covers.
     */
    public static TimeZoneSelectionFragment newInstance(PatientContext patientContext, Fragment targetFragment, TimeZoneInfo timeZoneInfo) {
        TimeZoneSelectionFragment fragment = TimeZoneSelectionFragment.createInstance(patientContext, timeZoneInfo.getTitle());
        fragment.setInitialTimeZone(timeZoneInfo);

        return fragment;
    }

    private void fetchTimeZones() {
        showLoadingState();

        if(getPatientContext() == null || getPatientContext().getPatient() == null) return;

        ToDoWebServiceFactory.getInstance()
                .getTimeZoneList(getPatientContext())
                .setCompleteListener(new OnWebServiceCompleteListener<GetTimeZoneListServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(GetTimeZoneListServiceResponse response) {
                        // Fills the timeZones field and then gives that same list to the adapter,
                        // so both share one list until the first search.
                        prepareTimeZones(response.getTimeZones());
                        setAdapterItems(timeZones);
                        // listLoaded must be set first because updateListVisibility does nothing
                        // until it is true.
                        listLoaded = true;
                        updateListVisibility();
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        // On failure the adapter keeps its current list, which starts empty, so
                        // updateListVisibility shows the empty message.
                        ToastUtil.makeToastFromResource(TimeZoneSelectionFragment.this.getActivity(), R.string.wp_generic_servererror, 1).show();
                        listLoaded = true;
                        updateListVisibility();
                    }
                })
                .run();
    }

    private void refreshList() {
        // A recreated view reuses the loaded list instead of fetching it again.
        if (listLoaded) {
            updateListVisibility();
        } else {
            fetchTimeZones();
        }

    }

    private void setAdapterItems(ArrayList timeZones) {
        this.adapter.setTimeZones(timeZones);
        // notifyDataSetChanged rebinds every row, so header positions are recomputed for the new
        // list.
        this.adapter.notifyDataSetChanged();
    }

    private void setAccessibilityFocus(boolean isFragmentActive){
        // When active, normal accessibility is restored and focus moves here; when inactive, the
        // whole subtree is hidden from accessibility services.
        if(isFragmentActive) {
            if(rootView != null) {
                rootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                rootView.requestFocus();
            }
        } else {
            if(rootView != null)
                rootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    private void prepareTimeZones(ArrayList timeZones) {

        TimeZoneInfo recommendedTimeZone = ToDoUtils.getDefaultTimeZoneInfo();
        int offsetMillis;
        TimeZoneInfo timeZoneInfo;

        // Zones whose title is not a Java time zone ID are dropped before any flag is set.
        List<String> timeZoneIdList = Arrays.asList(TimeZone.getAvailableIDs());
        Iterator iterator = timeZones.iterator();

        while (iterator.hasNext()) {
            timeZoneInfo = (TimeZoneInfo) iterator.next();
            if(timeZoneIdList.contains(timeZoneInfo.getTitle())) {
                this.timeZones.add(timeZoneInfo);
                // An exact match marks the recommended zone; because the loop has no break, a
                // later equal zone would replace selectedTimeZone.
                if (timeZoneInfo.equals(recommendedTimeZone)) {
                    timeZoneInfo.setRecommended(true);
                    selectedTimeZone = timeZoneInfo;
                    hasSelection = true;
                }
                // Preferred marks the zone the picker opened with, which drives the row headers
                // and keeps that zone through any search.
                if (timeZoneInfo.equals(getInitialTimeZone())) {
                    timeZoneInfo.setPreferred(true);
                }
            }
        }

        //If recommended time zone was not found, try to find it by long name
        if (!hasSelection) {
            // Second pass picks the first kept zone, in server order, whose long name matches.
            iterator = this.timeZones.iterator();

            while (iterator.hasNext()) {
                timeZoneInfo = (TimeZoneInfo) iterator.next();
                if (timeZoneInfo.getLongName().equals(recommendedTimeZone.getLongName())) {
                    timeZoneInfo.setRecommended(true);
                    hasSelection = true;
                    selectedTimeZone = timeZoneInfo;
                    break;
                }
            }
        }

        //If recommended time zone still not found, get it by offset
        if (!hasSelection) {
            // Last pass picks the first kept zone whose offset in milliseconds equals the
            // recommended one's, for example any zone at 3600000 when the default zone is one hour
            // ahead.
            iterator = this.timeZones.iterator();

            while (iterator.hasNext()) {
                timeZoneInfo = (TimeZoneInfo) iterator.next();
                int offsetMillis1 = timeZoneInfo.getOffsetMillis();
                offsetMillis = recommendedTimeZone.getOffsetMillis();

                if (offsetMillis1 == offsetMillis) {
                    timeZoneInfo.setRecommended(true);
                    hasSelection = true;
                    selectedTimeZone = timeZoneInfo;
                    break;
                }
            }
        }


        // Sorting uses TimeZoneInfo's natural order and comes after the recommended zone has been
        // chosen.
        Collections.sort(this.timeZones);
    }

    private void setInitialTimeZone(TimeZoneInfo timeZone) {
        this.initialTimeZone = timeZone;
    }

    private void updateListVisibility(){
        // Until loading ends, the loading view stays on screen.
        if(!listLoaded) return;

        loadingView.setVisibility(View.GONE);

        if(getAdapterItems().isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
            emptyView.setText(R.string.wp_todo_timezonelist_empty);
        } else {
            listContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showLoadingState(){
        loadingView.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    public void filterTimeZones(String filterText) {
        // A longer search text narrows the rows already shown, and a shorter or equal one searches
        // the full list again; for example, "lo" then "lon" searches only the "lo" matches, while
        // deleting back to "lo" searches everything.
        ArrayList items = filterText.length() > searchText.length() ? adapter.getTimeZones() : timeZones;
        searchText = filterText;

        ArrayList filteredTimeZones = new ArrayList();

        Iterator iterator = items.iterator();

        // continue in this do-while jumps to the always-true condition, so the loop ends only
        // through the return after the iterator runs out.
        do {
            if (iterator.hasNext()) {
                TimeZoneInfo timeZone = (TimeZoneInfo) iterator.next();
                String longName = timeZone.getLongName().toLowerCase();
                String city = timeZone.getCity().toLowerCase();
                String shortName = timeZone.getShortName().toLowerCase();

                // Matching is a case-insensitive substring test on long name, city and short name;
                // recommended and preferred zones are kept whatever the text.
                if (!longName.contains(filterText.toLowerCase()) && !city.contains(filterText.toLowerCase()) &&
                        !shortName.contains(filterText.toLowerCase()) && !timeZone.isRecommended()
                        && !timeZone.isPreferred()) {
                    continue;
                }

                filteredTimeZones.add(timeZone);
                continue;
            }

            setAdapterItems(filteredTimeZones);
            return;
        } while (true);
    }

    public TimeZoneInfo getSelectedTimeZone() {
        // Falls back to the default zone until prepareTimeZones has chosen a recommended one.
        return selectedTimeZone != null ? selectedTimeZone : ToDoUtils.getDefaultTimeZoneInfo();
    }

    public TimeZoneInfo getInitialTimeZone() {
        // Never returns null: it tries the field, then the argument title, then the title GMT.
        if (initialTimeZone != null) {
            return initialTimeZone;
        }

        String selectedTimeZoneTitle = "GMT";
        if(getArguments() != null && getArguments().containsKey(selectedTimeZoneTitleArg))
            selectedTimeZoneTitle = getArguments().getString(selectedTimeZoneTitleArg);

        return new TimeZoneInfo(selectedTimeZoneTitle);
    }

    /**
     * Only a ManageScheduleHostFragment target gets the result; any other target ignores the
     * tap.
     */
    public void returnTimeZone(TimeZoneInfo timeZoneInfo){
        Fragment targetFragment = getTargetFragment();
        if(targetFragment instanceof ManageScheduleHostFragment) {
            ManageScheduleHostFragment host = (ManageScheduleHostFragment) targetFragment;
            //Close keyboard
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden while this fragment's view still exists, before the pop below
            // removes it.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            // The host shows its loading state before this fragment pops, and the save runs only
            // when the tapped zone differs from the opening one.
            host.showTimeZoneLoading();
            getFragmentManager().popBackStackImmediate();

            if (!timeZoneInfo.equals(getInitialTimeZone())) {
                host.saveTimeZone(timeZoneInfo);
            }
        }
    }

    /**
     * Returns null without arguments or without the patient key, and fetchTimeZones then sends no
     * request.
     */
    public PatientContext getPatientContext(){
        if(getArguments() != null && getArguments().containsKey("ToDo_PatientContext")){
            return getArguments().getParcelable("ToDo_PatientContext");
        }

        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.wp_todo_title_notificationtimezone);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wp_cpn_time_zone_selection_fragment, container, false);

        if(ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme() != null){
            IPEOrganization org = ContextProvider.getInstance().getOrganizationContext().getOrganization();
            rootView.setBackgroundColor(org.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume because onStop has the host retitle the screen.
        getActivity().setTitle(R.string.wp_todo_title_notificationtimezone);
        setAccessibilityFocus(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        // On stop, the target host retitles the screen and this view is hidden from accessibility.
        Fragment fragment = getTargetFragment();
        if(fragment instanceof ManageScheduleHostFragment) {
            ((ManageScheduleHostFragment) fragment).setScheduleTitle();
        }

        setAccessibilityFocus(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.wp_time_zone_list_loading);
        emptyView = (TextView) view.findViewById(R.id.wp_time_zone_emptyView);
        searchBox = (EditText) view.findViewById(R.id.wp_time_zone_searchbox);
        // Every text change refilters the list through filterTimeZones.
        searchBox.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TimeZoneSelectionFragment.this.filterTimeZones(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        listContainer = view.findViewById(R.id.wp_time_zone_list_container);
        recyclerView = (RecyclerView) view.findViewById(R.id.wp_time_zone_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The adapter is attached before refreshList so that an already loaded list shows at once.
        refreshList();
        setAccessibilityFocus(true);
    }
}
