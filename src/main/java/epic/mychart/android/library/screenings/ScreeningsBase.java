/*
 * Declares an empty abstract base type with no members.
 */
package epic.mychart.android.library.screenings;

public abstract class ScreeningsBase {

}
