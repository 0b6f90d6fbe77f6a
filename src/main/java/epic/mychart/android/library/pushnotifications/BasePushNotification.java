/*
 * Declares an empty abstract base type with no members.
 */
package epic.mychart.android.library.pushnotifications;

public abstract class BasePushNotification
{
}
