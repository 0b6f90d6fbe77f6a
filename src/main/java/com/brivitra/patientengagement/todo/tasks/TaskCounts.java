/*
 * Holds the total, completed and remaining task counts, fixed at construction since there are no
 * setters; matches treats every TaskCounts as the same item whatever its numbers, so only the type
 * is compared.
 */
package com.brivitra.patientengagement.todo.tasks;

import com.brivitra.patientengagement.todo.models.Matchable;

/**
 * Presentation model for the progress section.
 */
public class TaskCounts implements Matchable {
    private int total;
    private int completed;
    private int remaining;

    /**
     * Leaves all three counts at zero.
     */
    TaskCounts() {
    }

    public TaskCounts(int total, int completed, int remaining) {
        this.total = total;
        this.completed = completed;
        this.remaining = remaining;
    }

    @Override
    public boolean matches(Matchable item) {
        return item instanceof TaskCounts;
    }

    public int getCompleted() {
        return completed;
    }

    public int getRemaining() {
        return remaining;
    }

    public int getTotal() {
        return total;
    }
}
