/*
 * Declares an abstract class with no members, which cannot be instantiated directly.
 */
package epic.mychart.android.library.springboard;

public abstract class SpringboardSlotG3 {}
