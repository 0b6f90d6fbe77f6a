/*
 * An empty abstract base class that declares no members or behavior.
 */
package epic.mychart.android.library.prelogin;

public abstract class PreloginBase {
}
