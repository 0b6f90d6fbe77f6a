/*
 * Fetches progress for three fixed ranges through the to-do web service. For each range it keeps
 * the answer, the error text and whether a request is in flight, and because the fragment is
 * retained, these survive configuration changes. The parent fragment must implement both nested
 * interfaces: it is told when each range starts or stops loading and whether it can be shown, and
 * it supplies today's open task counts per doc type. requestProgress loads what is missing,
 * updateProgress reloads every range not in flight, and reloadProgress first discards what is
 * held.
 */
package com.brivitra.patientengagement.todo.progress;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceFactory;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.progress.ToDoProgressDisplayFragment.ProgressRange;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Retained, view-less fragment that loads the patient's progress for each range and keeps the
 * answers. The parent fragment hears of each load and supplies the to-do data for today's counts.
 */
public class ToDoProgressDataFragment extends Fragment {

    /**
     * Told when a range's progress starts and stops loading, and whether it can be shown.
     */
    public interface ProgressDataListener {
        void setProgressLoading(boolean requestInProgress, ProgressRange range);

        void setProgressVisible(boolean visible, ProgressRange range);
    }

    /**
     * Supplies the to-do data: the number of today's open tasks for each task type.
     */
    public interface ToDoProgressCallback {
        Hashtable getSummaryHashtable();
    }

    /**
     * The ranges that are requested, in this order; isDataReady compares the number of answers
     * with this array's length.
     */
    private static final ProgressRange[] RANGES = {ProgressRange.LAST_WEEK, ProgressRange.LAST_MONTH, ProgressRange.LAST_THREE_MONTHS};

    /**
     * Answers by range; a range keeps its last answer here while it reloads.
     */
    private final Map<ProgressRange, GetProgressServiceResponse> responses = new EnumMap<>(ProgressRange.class);
    /**
     * Error text of the last failed load for each range, removed when that range next succeeds.
     */
    private final Map<ProgressRange, String> errors = new EnumMap<>(ProgressRange.class);
    /**
     * Ranges with a request in flight, so no second request is started for them.
     */
    private final Set<ProgressRange> loading = EnumSet.noneOf(ProgressRange.class);
    private ProgressDataListener listener;
    private ToDoProgressCallback callback;

    public static ToDoProgressDataFragment newInstance(PatientContext patientContext) {
        ToDoProgressDataFragment fragment = new ToDoProgressDataFragment();
        Bundle args = new Bundle();
        // The patient context travels in the arguments so it is restored with the fragment; load
        // reads it back on every request.
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    private PatientContext getPatientContext() {
        return getArguments() == null ? null : getArguments().getParcelable("ToDo_PatientContext");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        // Checked on attach, so a parent missing either interface fails at once instead of at the
        // first callback.
        if (!(parent instanceof ProgressDataListener) || !(parent instanceof ToDoProgressCallback)) {
            throw new IllegalArgumentException(parent + " must implement " + ProgressDataListener.class.getName()
                    + " and " + ToDoProgressCallback.class.getName());
        }
        listener = (ProgressDataListener) parent;
        callback = (ToDoProgressCallback) parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the fragment is retained, held answers and in-flight requests outlive a
        // recreated parent; onAttach and onDetach re-point the listener and callback to the
        // current one.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks that arrive while detached still update the maps but notify no one.
        listener = null;
        callback = null;
    }

    /**
     * Loads each range that has no answer and is not loading.
     */
    public void requestProgress() {
        for (ProgressRange range : RANGES) {
            // For example, with the week answered and the month loading, only the three-month
            // range is requested.
            if (!responses.containsKey(range) && !loading.contains(range)) {
                load(range, true);
            }
        }
    }

    /**
     * Loads every range again, keeping the shown answers until the new ones arrive; the header
     * shows loading only when asked.
     */
    public void updateProgress(boolean showLoading) {
        for (ProgressRange range : RANGES) {
            if (!loading.contains(range)) {
                load(range, showLoading);
            }
        }
    }

    /**
     * Drops the answers and loads every range again.
     */
    public void reloadProgress(boolean showLoading) {
        // Clearing first makes isDataReady false until every range answers again; ranges still in
        // flight are not requested a second time.
        responses.clear();
        errors.clear();
        updateProgress(showLoading);
    }

    private void load(final ProgressRange range, boolean showLoading) {
        PatientContext patientContext = getPatientContext();
        // Without a patient nothing is requested and the range is not marked as loading.
        if (patientContext == null || patientContext.getPatient() == null) {
            return;
        }
        loading.add(range);
        if (showLoading && listener != null) {
            listener.setProgressLoading(true, range);
        }
        // Today's device date is formatted with the US locale, so the digits are ASCII, and is
        // sent with the range's day count.
        String clientDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        ToDoWebServiceFactory.getInstance().getProgressData(patientContext, range.getDaysForProgressRange(), clientDate)
                .setCompleteListener(new OnWebServiceCompleteListener<GetProgressServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(GetProgressServiceResponse response) {
                        loading.remove(range);
                        // A null response is stored too: it counts toward isDataReady, but the
                        // listener is told the range cannot be shown.
                        responses.put(range, response);
                        errors.remove(range);
                        if (listener != null) {
                            listener.setProgressLoading(false, range);
                            listener.setProgressVisible(response != null, range);
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        loading.remove(range);
                        // The message needs a context, so a failure while detached records no
                        // error text; any earlier answer for the range is kept either way.
                        if (getContext() != null) {
                            errors.put(range, getContext().getString(R.string.wp_todo_progress_error_loading_task_data));
                        }
                        if (listener != null) {
                            listener.setProgressLoading(false, range);
                            listener.setProgressVisible(false, range);
                        }
                    }
                })
                .run();
    }

    public GetProgressServiceResponse getProgressResponse(ProgressRange range) {
        return responses.get(range);
    }

    public String getErrorMessage(ProgressRange range) {
        return errors.get(range);
    }

    /**
     * Ready once every range has an answer.
     */
    public boolean isDataReady() {
        // A null answer counts as well, so ready does not mean every range can be shown.
        return responses.size() == RANGES.length;
    }

    public int getTaskCountForType(Task.TaskDocType taskDocType) {
        // Reads the parent's current counts on each call; a missing callback, a missing key or a
        // value that is not an Integer gives 0.
        Hashtable counts = callback == null ? null : callback.getSummaryHashtable();
        Object count = counts == null ? null : counts.get(taskDocType);
        return count instanceof Integer ? (Integer) count : 0;
    }
}
