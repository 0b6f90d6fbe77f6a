/*
 * Declares an empty abstract base type with no members.
 */
package epic.mychart.android.library.trackmyhealth;

public abstract class TrackMyHealthBase {
}
