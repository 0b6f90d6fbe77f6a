/*
 * Holds one to-do change that Gson reads from JSON and that can be passed through Android parcels.
 * Gson fills the annotated fields, including the raw action records, but not the typed actions
 * list. reloadActions builds that list, and it must run before getActions, getActionsOfType or
 * writeToParcel use it. Parcel writing and the Parcel constructor share one field order, with the
 * actions split into two typed lists.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ToDoChange implements Parcelable {
    /**
     * Typed actions; this stays null after Gson or the no-arg constructor until reloadActions
     * runs.
     */
    private List actions;
    @SerializedName("ChangeID") private String _changeId;
    @SerializedName("ChangeDAT") private String _changeDAT;
    @SerializedName("ViewedByUser") private boolean _viewedByUser;
    @SerializedName("ChangeInstant") private Date _changeInstant;
    @SerializedName("ChangeReason") private List<String> _changeReason;
    @SerializedName("ChangeActions") private List<ToDoChangeActionDummy> _dummyActions;

    public ToDoChange() {
    }

    public ToDoChange(Parcel in) {
        _changeId = in.readString();
        _changeDAT = in.readString();
        // writeToParcel stores the flag as a one-element boolean array, so it is read back into an
        // array of length one.
        boolean[] b = new boolean[1];
        in.readBooleanArray(b);
        _viewedByUser = b[0];
        _changeInstant = new Date(in.readLong());
        _changeReason = new ArrayList<>();
        in.readStringList(_changeReason);
        // Actions arrive as two typed lists, so after a round trip every tasks-added action comes
        // before every message-sent one, whatever their earlier order.
        List<TasksAddedChangeAction> tasksAddedActions = new ArrayList<>();
        List<MessageSentChangeAction> messageSentActions = new ArrayList<>();
        in.readTypedList(tasksAddedActions, TasksAddedChangeAction.CREATOR);
        in.readTypedList(messageSentActions, MessageSentChangeAction.CREATOR);
        actions = new ArrayList<>();
        actions.addAll(tasksAddedActions);
        actions.addAll(messageSentActions);
    }

    public List getActions() {
        return actions;
    }

    public String getChangeDAT() {
        return _changeDAT;
    }

    public String getChangeId() {
        return _changeId;
    }

    public Date getChangeInstant() {
        return _changeInstant;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the change reason as human readable text
     *
     * @return String reason text joined by \n
     */
    public String getChangeReasonText() {
        StringBuilder reason = new StringBuilder();

        // A separator is added only once something is already in the builder, so ["A", "B"] gives
        // A, newline, B; an empty list gives an empty string; and a null list throws.
        for (String line : _changeReason) {
            if (reason.length() > 0) {
                reason.append("\n");
            }

            reason.append(line);
        }

        return reason.toString();
    }

    /**
     * Keeps each action that is an instance of theClass or a subclass, in list order; null entries
     * fail isInstance and are skipped. For [added1, sent1, added2] and
     * TasksAddedChangeAction.class it returns [added1, added2].
     */
    public List getActionsOfType(Class theClass) {
        List actionsOfDesiredClass = new ArrayList();

        for (int i = 0; i < actions.size(); i++) {
            if (theClass.isInstance(actions.get(i))) {
                actionsOfDesiredClass.add((ToDoChangeAction) actions.get(i));
            }
        }

        return actionsOfDesiredClass;
    }

    /**
     * Indicates whether the user has viewed the change
     *
     * @return boolean true if the user has viewed the change, false otherwise
     */
    public boolean isViewedByUser() {
        return _viewedByUser;
    }

    public void setViewedByUser(boolean viewedByUser) {
        _viewedByUser = viewedByUser;
    }

    /**
     * Replaces actions with one converted entry per raw record; records of unknown type convert to
     * null and stay in the list.
     */
    public void reloadActions() {
        actions = new ArrayList<>();
        for (int i = 0; i < _dummyActions.size(); i++) {
            ToDoChangeActionDummy dummy = _dummyActions.get(i);
            actions.add(dummy.toChangeAction());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_changeId);
        dest.writeString(_changeDAT);
        dest.writeBooleanArray(new boolean[]{_viewedByUser});
        // _changeInstant must be non-null here; it is stored as epoch milliseconds.
        dest.writeLong(_changeInstant.getTime());
        dest.writeStringList(_changeReason);
        // Only these two action types are written, so null entries and any other type are dropped.
        List tasksAdded = getActionsOfType(TasksAddedChangeAction.class);
        List messagesSent = getActionsOfType(MessageSentChangeAction.class);
        dest.writeTypedList(tasksAdded);
        dest.writeTypedList(messagesSent);
    }

    public static final Creator<ToDoChange> CREATOR = new Creator<ToDoChange>() {
        @Override
        public ToDoChange createFromParcel(Parcel in) {
            return new ToDoChange(in);
        }

        @Override
        public ToDoChange[] newArray(int size) {
            return new ToDoChange[size];
        }
    };
}
