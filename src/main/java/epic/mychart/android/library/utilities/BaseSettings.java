/*
 * Empty abstract base type with no members, fields or abstract methods.
 */
package epic.mychart.android.library.utilities;

public abstract class BaseSettings {
}
