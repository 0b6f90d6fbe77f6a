/*
 * A single-method interface, so a lambda or method reference can implement it.
 */
package com.brivitra.patientengagement.todo.shared;

/**
 * Hears which item of a bottom navigation was chosen, by the item's tag.
 */
public interface SelectionListener {
    void onItemSelected(int tag);
}
