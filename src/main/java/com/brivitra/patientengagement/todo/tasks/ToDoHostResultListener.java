/*
 * Callback that hands a host type, a result type and its result Intent to the listener.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Intent;

import com.brivitra.patientengagement.todo.models.ToDoShared;

public interface ToDoHostResultListener {

    void onHostResult(ToDoShared.ToDoHostType hostType, ToDoShared.ToDoHostResultType resultType, Intent resultIntent);
}
