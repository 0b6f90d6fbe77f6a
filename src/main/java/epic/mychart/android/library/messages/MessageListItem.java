/*
 * Declares an empty abstract base type with no members of its own.
 */
package epic.mychart.android.library.messages;

public abstract class MessageListItem {
}
