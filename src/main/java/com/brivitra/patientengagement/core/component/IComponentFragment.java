package com.brivitra.patientengagement.core.component;

/**
 * A fragment shown by a component host.
 */
public interface IComponentFragment {

    /**
     * @return Whether the fragment holds changes that would be lost if it were closed.
     */
    boolean hasPendingChanges();

    /**
     * Called before the host removes the fragment.
     */
    void prepareUnload();
}
