/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package epic.mychart.android.library.springboard;

public abstract class DateBase {}
