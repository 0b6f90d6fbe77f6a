/*
 * Empty abstract base type that declares no members or behavior.
 */
package epic.mychart.android.library.attachments;

public abstract class AttachmentBase {
}
