/*
 * Carries one raw change action from JSON, holding the fields of every action type, and turns it
 * into the typed action that its type number names.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ToDoChangeActionDummy {
    @SerializedName("ChangeActionType") private int _changeActionType;
    @SerializedName("TasksAdded") private List<Task> _tasksAdded;
    @SerializedName("SingleRecipientInfoAvailable") private boolean _singleRecipientInfoAvailable;
    @SerializedName("ProviderContacted") private EscalationProvider _provider;

    public ToDoChangeAction toChangeAction() {
        ToDoChangeAction.ChangeActionType actionType = ToDoChangeAction.ChangeActionType.fromInt(_changeActionType);
        switch (actionType) {
            case TASKS_ADDED_CHANGE:
                return new TasksAddedChangeAction(actionType, _tasksAdded);
            case MESSAGE_SENT_CHANGE:
                return new MessageSentChangeAction(actionType, _singleRecipientInfoAvailable, _provider);
        }
        // Unknown and any unmatched type number fall out of the switch and give null instead of an
        // action.
        return null;
    }
}
