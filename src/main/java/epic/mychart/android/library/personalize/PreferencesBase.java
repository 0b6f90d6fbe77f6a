/*
 * Declares an empty abstract base type with no fields or methods.
 */
package epic.mychart.android.library.personalize;

public abstract class PreferencesBase {
}
