/*
 * Declares a memberless abstract class, which cannot itself be instantiated.
 */
package epic.mychart.android.library.springboard;

public abstract class StatementListAdapter {}
