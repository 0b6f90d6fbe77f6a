/*
 * Supplies four shared marker advisories, one per display group (overdue, due, other, pending),
 * each with exactly one flag set. HealthAdvisoriesActivity puts them into its display list ahead
 * of each non-empty group, so they sit in the same list as real HealthAdvisory items. None of
 * their inherited advisory fields are set.
 */
package epic.mychart.android.library.healthadvisories;

public class DummyHealthAdvisory extends HealthAdvisory {
    private static final DummyHealthAdvisory OVERDUE = new DummyHealthAdvisory(true, false, false, false);
    private static final DummyHealthAdvisory DUE = new DummyHealthAdvisory(false, true, false, false);
    private static final DummyHealthAdvisory OTHER = new DummyHealthAdvisory(false, false, true, false);
    private static final DummyHealthAdvisory PENDING = new DummyHealthAdvisory(false, false, false, true);

    private boolean overdue;
    private boolean due;
    private boolean pending;
    private boolean other;

    /**
     * Argument order is overdue, due, other, pending, with other ahead of pending.
     */
    private DummyHealthAdvisory(boolean isOverdue, boolean isDue, boolean isOther, boolean isPending) {
        overdue = isOverdue;
        due = isDue;
        other = isOther;
        pending = isPending;
    }

    public static DummyHealthAdvisory getOverdue() {
        return OVERDUE;
    }
    public static DummyHealthAdvisory getPending() {
        return PENDING;
    }
    public static DummyHealthAdvisory getDue() {
        return DUE;
    }
    public static DummyHealthAdvisory getOther() {
        return OTHER;
    }

    public boolean isDue() {
        return due;
    }
    public boolean isOther() {
        return other;
    }
    public boolean isOverdue() {
        return overdue;
    }
    public boolean isPending() { return pending; }
}
