package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A ToDoChangeAction that contains tasks specific to this action type
 */
public class TasksAddedChangeAction extends ToDoChangeAction implements Parcelable {
    private List tasks;

    public TasksAddedChangeAction(){

    }

    public TasksAddedChangeAction(ChangeActionType type, List tasks) {
        super(type);
        this.tasks = tasks;
    }

    public TasksAddedChangeAction(Parcel source) {
        // This constructor does not call super(type), so it sets the inherited actionType directly
        // from the int written by writeToParcel.
        actionType = ChangeActionType.fromInt(source.readInt());
        // readTypedList fills a list it is given, so a fresh one is made first.
        tasks = new ArrayList<Task>();
        source.readTypedList(tasks, Task.CREATOR);
    }

    /**
     * Gets tasks specific to this action type
     */
    public List getTasks() {
        return tasks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionType.getValue());
        // The list must hold Task elements, because the reading side decodes each entry with
        // Task.CREATOR.
        dest.writeTypedList(tasks);
    }

    public static final Creator<TasksAddedChangeAction> CREATOR = new Creator<TasksAddedChangeAction>() {
        @Override
        public TasksAddedChangeAction createFromParcel(Parcel in) {
            return new TasksAddedChangeAction(in);
        }

        @Override
        public TasksAddedChangeAction[] newArray(int size) {
            return new TasksAddedChangeAction[size];
        }
    };
}
