/*
 * The three flag levels for a component's value, declared from normal to most severe.
 */
package epic.mychart.android.library.testresults;

/**
 * How a test component's value is flagged: within range, abnormal ("A") or critical ("AA").
 */
public enum TestComponentFlagType {
    Normal,
    Abnormal,
    Panic
}
