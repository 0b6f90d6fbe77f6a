/*
 * Declares an empty abstract class with no members of its own.
 */
package epic.mychart.android.library.telemedicine;

public abstract class TelemedicineBase {
}
