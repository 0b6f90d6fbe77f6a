package com.brivitra.patientengagement.todo.changes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.EscalationProvider;
import com.brivitra.patientengagement.todo.models.MessageSentChangeAction;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TasksAddedChangeAction;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.ToDoChangeAction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ToDoChangeDetailFragment extends Fragment {

    /**
     * Create new instance of a ToDoChangeDetailFragment
     * @param toDoChange               The change associated with the given detail
     * @param viewedByUser             Whether or not the user has viewed the ToDo change
     */
    public static ToDoChangeDetailFragment newInstance(PatientContext patContext, ToDoChange toDoChange, boolean viewedByUser){
        ToDoChangeDetailFragment toDoChangeDetailFragment = new ToDoChangeDetailFragment();

        // The change, patient context and viewed flag are stored in the arguments bundle so they
        // survive fragment re-creation. onCreateView and getPatientContext read them back under
        // the same keys.
        Bundle args = new Bundle();
        args.putParcelable("ToDoChangeDetailFragment.toDoChange", toDoChange);
        args.putParcelable("ToDo_PatientContext", patContext);
        args.putBoolean("ToDoChangeDetailFragment.viewedByUser", viewedByUser);
        toDoChangeDetailFragment.setArguments(args);

        return toDoChangeDetailFragment;
    }

    private void bindMessageSentChanges(View view, ToDoChange toDoChange) {
        // Keeps only the message-sent actions from the change's mixed action list, in their
        // original order. Tasks-added actions are picked up separately by bindTaskChanges.
        List<MessageSentChangeAction> actions = new ArrayList<>();
        for (ToDoChangeAction action: (List<ToDoChangeAction>) toDoChange.getActions()) {
            if (action instanceof MessageSentChangeAction) {
                actions.add((MessageSentChangeAction) action);
            }
        }
        LinearLayout messageChangesContainer = (LinearLayout) view.findViewById(R.id.wp_todo_change_detail_message_sent_container);
        for (final MessageSentChangeAction action : actions) {
            // Each action gets its own freshly inflated row, which is filled in below and appended
            // to the message container at the end of the loop body.
            LinearLayout messageChangeContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_todo_changes_details_message_action, null);
            TextView messageSentText = (TextView) messageChangeContainer.findViewById(R.id.wp_todo_change_detail_message_sent);
            // A sent message shows who received it plus a recipient card. An unsent one hides the
            // recipient area and shows the clinic wording instead.
            if (action.getMessageSent()) {
                String recipientDisplayName = action.getEscalationProvider().getDisplayRoleName(getContext()).toString();
                // Falls back to a default recipient phrase when the provider has no display role
                // name.
                if (StringUtils.isBlank(recipientDisplayName)) {
                    recipientDisplayName = getContext().getResources().getString(R.string.wp_todo_change_message_sent_recipient_default_message);
                }
                messageSentText.setText(getResources().getString(R.string.wp_todo_changes_details_message_sent_recipient, recipientDisplayName));

                // Held in a final local so the click listener below can capture it.
                final EscalationProvider provider = action.getEscalationProvider();
                // The recipient card is built by a component API from the provider's id, name,
                // photo, label, out-of-office end date, messaging and PCP flags, and role and
                // specialty names, then placed in the row's frame.
                View recipientView = ComponentAPIProvider.getDefaultInstance()
                        .getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class)
                .createMyChartRefView(getContext(), provider.getId(), provider.getName(), provider.getPhotoUrl(),
                        provider.getLabel(), provider.getOocEndDate(), provider.canMessage(), false,
                        provider.hasPhotoOnBlob(), provider.isPcp(), provider.getPcpType(), provider.isPrimaryOrgEnabled(),
                        provider.getDisplayRoleName(getContext()).toString(), provider.getSpecialtyName().toString());
                FrameLayout frame = messageChangeContainer.findViewById(R.id.wp_todo_change_detail_message_sent_recipient_frame);
                frame.addView(recipientView);
                TextView msgButton = (TextView) messageChangeContainer.findViewById(R.id.wp_todo_message_button);
                // The message button appears only for providers who can be messaged and are not
                // primary-org enabled. In every other case it is hidden.
                if (provider.canMessage() && !provider.isPrimaryOrgEnabled()) {
                    msgButton.setVisibility(View.VISIBLE);
                    msgButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On tap, the provider is serialized to JSON with Gson and URL-encoded
                            // as UTF-8 into the provider parameter of the deep link.
                            com.google.gson.Gson providerJson = new com.google.gson.Gson();

                            Map<String, String> params = new HashMap<>();
                            try {
                                params.put("provider", URLEncoder.encode(providerJson.toJson(provider), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                // the provider parameter is left out
                            }

                            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
                            // If no deep-link API is registered, the tap does nothing.
                            if (deepLinkComponentAPI != null) {
                                Map<DeepLinkParam, String> launchArguments = new HashMap<>();
                                // The patient context is read from the arguments at tap time. The
                                // WprId launch argument is added only when both the context and
                                // its patient are present.
                                if (getPatientContext() != null && getPatientContext().getPatient() != null) {
                                    launchArguments.put(DeepLinkParam.WprId, getPatientContext().getPatient().getWPRID());
                                }

                                Set<DeepLinkOption> launchOptions = new HashSet<>();
                                // SwitchPersonContext is requested on every launch, alongside the
                                // optional WprId.
                                launchOptions.add(DeepLinkOption.SwitchPersonContext);

                                String deepLink = deepLinkComponentAPI.createDeepLink(
                                       DeepLinkFeatureIdentifier.MEDICAL_ADVICE, params).getUrl();

                                // Routing goes through the hosting activity, so the fragment must
                                // still be attached when the button is tapped.
                                deepLinkComponentAPI.routeDeepLink(getActivity(), deepLink, launchArguments, launchOptions);
                            }
                        }
                    });
                } else {
                    msgButton.setVisibility(View.GONE);
                }
            } else {
                messageChangeContainer.findViewById(R.id.wp_todo_change_detail_message_sent_recipient).setVisibility(View.GONE);
                messageSentText.setText(getResources().getString(R.string.wp_todo_changes_details_message_sent_clinic));
            }
            messageChangesContainer.addView(messageChangeContainer);
        }
    }

    private void bindTaskChanges(View view, ToDoChange toDoChange) {
        // Flattens the tasks of every tasks-added action into one list and skips actions whose
        // task list is null. The order follows the actions, then each action's own tasks.
        List<Task> tasks = new ArrayList<>();
        for (ToDoChangeAction action: (List<ToDoChangeAction>) toDoChange.getActions()) {
            if (action instanceof TasksAddedChangeAction) {
                TasksAddedChangeAction taskAction = (TasksAddedChangeAction) action;
                if (taskAction.getTasks() != null) {
                    tasks.addAll(taskAction.getTasks());
                }
            }
        }

        LinearLayout taskChangesContainer = (LinearLayout) view.findViewById(R.id.wp_todo_change_detail_task_container);
        // With no tasks, both the tasks heading and its container are hidden, so the whole section
        // disappears.
        if (tasks.size() == 0) {
            view.findViewById(R.id.wp_todo_change_detail_tasks).setVisibility(View.GONE);
            taskChangesContainer.setVisibility(View.GONE);
        }  else {
            for (Task task : tasks) {
                // A new renderer, with its own inflated row, is created per task. It binds the
                // task's title and type icon before its view is appended.
                TaskChangeActionRenderer renderer = new TaskChangeActionRenderer(taskChangesContainer.getContext());
                renderer.bind(task);
                taskChangesContainer.addView(renderer.getView());
            }
        }
    }

    /**
     * Returns the patient context from the arguments, or null when there are no arguments or the
     * key is absent.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_changes_detail_fragment, container, false);

        ToDoChange c = null;

        if(getArguments() != null){
            c = getArguments().getParcelable("ToDoChangeDetailFragment.toDoChange");
            getArguments().getBoolean("ToDoChangeDetailFragment.viewedByUser");
        }

        // A null view is returned when no change is available, which leaves the fragment without
        // any UI.
        if(c == null){
            return null;
        }

        // tint the section headers with the current theme's color
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            ((TextView) view.findViewById(R.id.wp_todo_change_why_change)).setTextColor(tintColor);
            ((TextView) view.findViewById(R.id.wp_todo_change_next_steps)).setTextColor(tintColor);
        }

        final ToDoChange toDoChange = c;

        TextView whyTheChange = (TextView) view.findViewById(R.id.wp_todo_change_detail_why_the_change_details);
        // Fills the reason section with the change's own reason text.
        whyTheChange.setText(toDoChange.getChangeReasonText());

        // Message rows are bound before task rows, and each helper fills its own container within
        // the same inflated layout.
        bindMessageSentChanges(view, toDoChange);
        bindTaskChanges(view, toDoChange);

       return view;
    }
}
