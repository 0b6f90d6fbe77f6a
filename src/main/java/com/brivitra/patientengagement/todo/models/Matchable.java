/*
 * Lets the to-do list find an item again by equivalence rather than by identity.
 */
package com.brivitra.patientengagement.todo.models;

/**
 * An item of the to-do list that can tell whether another item stands for the same thing, so the
 * list can find it again after its data changed.
 */
public interface Matchable {
    boolean matches(Matchable other);
}
