/*
 * Empty abstract base class; it declares no members or behavior.
 */
package epic.mychart.android.library.general;

public abstract class BaseListener {}
