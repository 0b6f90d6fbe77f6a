/*
 * Holds a document's attachment, mapped by Gson from the JSON key "Attachment" and exposed
 * read-only through getAttachment.
 */
package epic.mychart.android.library.documentcenter;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.messages.Attachment;

/**
 * Object containing the attachment of a document.
 */
public class DocumentResponse
{
    @SerializedName("Attachment")
    private Attachment _attachment;

    public Attachment getAttachment()
    {
        return _attachment;
    }
}
