/*
 * Lets the patient edit one self-made task and submit it. The task arrives as a Parcelable in the
 * arguments. onCreate copies it into the field task, or takes it from saved state after
 * recreation. Every picker callback writes straight into task and then calls showTask to refresh
 * the date, time and repetition rows. Title and notes stay in the EditTexts until readInputs
 * copies them, which save and onSaveInstanceState both do first. Saving posts the task with the
 * patient context from the arguments; success notifies the target fragment and pops the back
 * stack, and failure only shows a toast.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceFactory;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.ToDoShared;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.shared.DatePickerFragment;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.tasks.ToDoHostResultListener;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Edits a task of the patient's own, new or existing: its title, notes, first day, time of day and
 * repetition. Saving sends it to the server and tells the target fragment, which reloads.
 */
public class CreateTaskFragment extends Fragment implements DatePickerFragment.DatePickerCallback,
        TimePickerFragment.TimePickerListener, PatientCreatedTaskRepetitionFragment.RepetitionListener {

    /**
     * Argument key for the patient context; getPatientContext reads it back for the save request.
     */
    private static final String KEY_PATIENT_CONTEXT = "ToDo_PatientContext";
    /**
     * Used both as the argument key and as the saved-state key, so onCreate reads the task from
     * either bundle under the same name.
     */
    private static final String KEY_TASK = "ToDo.ptcreatedtasks.CreateTaskFragment#task";

    /**
     * The working copy that every edit changes in place; it is what save submits and what
     * onSaveInstanceState stores.
     */
    private PatientCreatedTask task;
    /**
     * The view fields are null until onCreateView runs; readInputs tests titleInput for that.
     */
    private EditText titleInput;
    private EditText descriptionInput;
    private TextView dateView;
    private TextView timeView;
    private TextView repetitionView;

    /**
     * The task goes into the arguments unchanged; onCreate gives it a start of now if it has none.
     */
    public static CreateTaskFragment newInstance(PatientContext patientContext, PatientCreatedTask task) {
        CreateTaskFragment fragment = new CreateTaskFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_TASK, task);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when no arguments were set, as when the fragment was not built through
     * newInstance.
     */
    private PatientContext getPatientContext() {
        return getArguments() == null ? null : getArguments().getParcelable(KEY_PATIENT_CONTEXT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so edits made before the fragment was recreated are
        // kept rather than reset to the task as first passed in.
        task = savedInstanceState != null ? savedInstanceState.getParcelable(KEY_TASK) : getArguments().getParcelable(KEY_TASK);
        // A task with no start gets the current moment, so showTask and showDatePicker always have
        // a date to read.
        if (task.getStartInstant() == null) {
            task.setStartInstant(new Date());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_pct_task_details, container, false);
        titleInput = view.findViewById(R.id.wp_pct_title_input);
        descriptionInput = view.findViewById(R.id.wp_pct_description_input);
        dateView = view.findViewById(R.id.wp_pct_start_date);
        timeView = view.findViewById(R.id.wp_pct_time);
        repetitionView = view.findViewById(R.id.wp_pct_repetition_text);
        titleInput.setText(task.getTitle());
        descriptionInput.setText(task.getDescription());
        // Each row opens its picker; the picker's callback updates task and redraws the rows
        // through showTask.
        dateView.setOnClickListener(v -> showDatePicker());
        timeView.setOnClickListener(v -> showTimePicker());
        repetitionView.setOnClickListener(v -> showRepetitionPicker());
        view.findViewById(R.id.wp_pct_save_button).setOnClickListener(v -> save());
        showTask();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, not once, so the title is applied again whenever the fragment comes
        // back to the foreground.
        getActivity().setTitle(R.string.wp_todo_patientcreatedtask_create_title);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Typed text is copied into task first; otherwise the saved parcel would hold the title
        // and notes as they were before editing.
        readInputs();
        outState.putParcelable(KEY_TASK, task);
    }

    private void showTask() {
        dateView.setText(DateUtils.formatDateTime(getContext(), task.getStartInstant().getTime(), DateUtils.FORMAT_SHOW_DATE));
        timeView.setText(DateUtils.formatDateTime(getContext(),
                ToDoUtils.secondsToTodayDate(task.getFrequencyInfo().getDueTimeInSeconds()).getTime(), DateUtils.FORMAT_SHOW_TIME));
        repetitionView.setText(ToDoUtils.getRecurrenceDescription(getContext(), task));
    }

    /**
     * Copies the trimmed text of both fields into task, so a title of only spaces becomes empty
     * and fails the check in save. Does nothing when the view has not been created.
     */
    private void readInputs() {
        if (titleInput != null) {
            task.setTitle(titleInput.getText().toString().trim());
            task.setDescription(descriptionInput.getText().toString().trim());
        }
    }

    private void showDatePicker() {
        Calendar start = Calendar.getInstance();
        start.setTime(task.getStartInstant());
        // The picker opens at the task's current start day, with AllowedDateType.Future requested.
        DatePickerFragment picker = new DatePickerFragment(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                start.get(Calendar.DAY_OF_MONTH), DatePickerFragment.AllowedDateType.Future, null);
        // The picker is tied to this fragment, which implements DatePickerCallback, as its target
        // so that its result reaches onDateSet.
        picker.setTargetFragment(this, 0);
        picker.show(getFragmentManager(), "ToDo.ptcreatedtasks.CreateTaskFragment#datePicker");
    }

    private void showTimePicker() {
        int seconds = task.getFrequencyInfo().getDueTimeInSeconds();
        // Seconds from midnight are split into hour and minute: 30600 gives 30600 / 3600 = 8 and
        // 30600 % 3600 / 60 = 30, so the picker opens at 8:30. Every time of day is allowed, and
        // the listener is passed directly rather than through a target fragment.
        TimePickerFragment.newInstance(seconds / 3600, seconds % 3600 / 60, TimePickerFragment.AllowedTimeType.All, null)
                .setListener(this)
                .show(getFragmentManager(), "ToDo.ptcreatedtasks.CreateTaskFragment#timePicker");
    }

    private void showRepetitionPicker() {
        // The current cycle length and single-instance flag seed the picker; its choice comes back
        // through onRepetitionConfirmed.
        PatientCreatedTaskRepetitionFragment picker = PatientCreatedTaskRepetitionFragment.newInstance(
                task.getFrequencyInfo().getCycleLength(), task.isSingleInstance());
        picker.setTargetFragment(this, 0);
        picker.show(getFragmentManager(), "ToDo.ptcreatedtasks.CreateTaskFragment#repetitionPicker");
    }

    @Override
    public boolean onDateSet(DatePickerFragment datePickerFragment, int year, int month, int day) {
        // A negative year is refused: false is returned and the start stays as it was.
        if (year < 0) {
            return false;
        }
        Calendar start = Calendar.getInstance();
        // clear resets the time fields, so the new start is local midnight of the picked day;
        // without it the current hour, minute and second would remain. month is zero-based, as
        // Calendar expects.
        start.clear();
        start.set(year, month, day);
        task.setStartInstant(start.getTime());
        showTask();
        return true;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public boolean onTimeSet(TimePickerFragment timePicker, int hour, int minute) {
        // TimePickerFragment sends -1, -1 for a time outside its allowed range; that is refused
        // and the due time is left alone.
        if (hour < 0 || minute < 0) {
            return false;
        }
        // Stored as seconds from midnight: 14:15 gives 14 * 3600 + 15 * 60 = 51300.
        task.getFrequencyInfo().setDueTimeInSeconds(hour * 3600 + minute * 60);
        showTask();
        return true;
    }

    @Override
    public void onTimePickerCancelled(boolean isCanceled) {
    }

    /**
     * A single task occurs once; a repeating one every quantity days, with no last occurrence.
     */
    @Override
    public void onRepetitionConfirmed(int quantity, boolean once) {
        task.setOccurrences(once ? 1 : 0);
        // quantity is stored as the cycle length even for a single task, so reopening the picker
        // shows it again.
        task.getFrequencyInfo().setCycleLength(quantity);
        showTask();
    }

    @Override
    public void onRepetitionCancelled(int quantity, boolean once) {
    }

    private void save() {
        readInputs();
        // A blank title stops the save with a short toast, and no request is sent.
        if (StringUtils.isBlank(task.getTitle())) {
            ToastUtil.makeToastFromResource(getContext(), R.string.wp_todo_patientcreatedtask_title_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // A response whose isSuccess is false and a failed request both end in onSaveFailed; only
        // a successful response reaches onSaved.
        ToDoWebServiceFactory.getInstance().submitPatientCreatedTask(getPatientContext(), task)
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse response) {
                        if (response.isSuccess()) {
                            onSaved();
                        } else {
                            onSaveFailed();
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        onSaveFailed();
                    }
                })
                .run();
    }

    private void onSaved() {
        if (getTargetFragment() instanceof ToDoHostResultListener) {
            ((ToDoHostResultListener) getTargetFragment()).onHostResult(ToDoShared.ToDoHostType.PATIENT_CREATED_TASK,
                    ToDoShared.ToDoHostResultType.OK, null);
        }
        // getFragmentManager is null once the fragment is detached, which can happen before the
        // request ends; then there is no back stack to pop.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    private void onSaveFailed() {
        // Skipped when the fragment is no longer attached, since the toast needs a context.
        if (getContext() != null) {
            ToastUtil.makeToastFromResource(getContext(), R.string.wp_todo_patientcreatedtask_save_fail, Toast.LENGTH_LONG).show();
        }
    }
}
