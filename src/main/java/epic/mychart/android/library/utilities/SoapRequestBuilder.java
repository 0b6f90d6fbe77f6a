package epic.mychart.android.library.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Xml;

import epic.mychart.android.library.messages.Attachment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

/**
 * Provides an interface for building SoapRequests using implementation details.
 */
public class SoapRequestBuilder {
    /**
     * Default namespace for the overloads that take no explicit namespace.
     */
    private final String namespace;
    private final XmlSerializer serializer = Xml.newSerializer();
    private Writer writer;

    public SoapRequestBuilder(CustomAsyncTask.Namespace namespace) throws IOException {
        this(getNamespaceUri(namespace));
    }

    public SoapRequestBuilder(String namespace) throws IOException {
        // Output accumulates in this StringWriter, which toString() returns until setOutput
        // replaces it.
        writer = new StringWriter();
        this.serializer.setOutput(writer);
        this.namespace = namespace;
    }

    /**
     * Streams the attachment's raw bytes through the caller's buffer, so the buffer length sets
     * how much each text chunk covers. A null stream writes nothing. The stream is closed even if
     * a write throws.
     */
    private void writeStreamContent(ContentResolver contentResolver, SoapRequestBuilder requestBuilder, byte[] byteBuffer, Attachment attachment) throws IOException {
        InputStream iStream = null;
        try {
            iStream = contentResolver.openInputStream(attachment.getContentUri());
            if (iStream != null) {
                int readCount = 0;
                while ((readCount = iStream.read(byteBuffer)) != -1) {
                    // Only the first readCount bytes are encoded, so leftover bytes from an
                    // earlier, longer read are never sent.
                    String buffer = StreamUtils.encodeBytes(byteBuffer, readCount);
                    requestBuilder.writeText(buffer);
                }
            }
        } finally {
            StreamUtils.closeQuietly(iStream);
        }
    }

    private static String getNamespaceUri(CustomAsyncTask.Namespace namespace) {
        return DictionaryCache.getNamespaceUrn(namespace);
    }

    public void setPrefix(String prefix, String namespace) throws IOException {
        this.serializer.setPrefix(prefix, namespace);
    }

    public void endDocument() throws IOException {
        this.serializer.endDocument();
    }

    public void endElement(String tag) throws IOException {
        endTag(tag, this.namespace);
    }

    public void endElement(String tag, CustomAsyncTask.Namespace namespace) throws IOException {
        endTag(tag, getNamespaceUri(namespace));
    }

    public void endTag(String tag, String namespace) throws IOException {
        this.serializer.endTag(namespace, tag);
    }

    public void flush() throws IOException {
        this.serializer.flush();
    }

    public void setOutput(Writer writer) throws IOException {
        this.serializer.setOutput(writer);
        // toString() reports the new writer from now on.
        this.writer = writer;
    }

    public void startDocument() throws IOException {
        startDocument("UTF-8", false);
    }

    public void startDocument(String enc, Boolean standalone) throws IOException {
        this.serializer.startDocument(enc, standalone);
        // Binding the empty prefix right after startDocument makes elements in this.namespace
        // serialize unprefixed. Any setPrefix call must come before the startTag it should apply
        // to.
        this.serializer.setPrefix("", this.namespace);
    }

    public void startElement(String tag) throws IOException {
        startTag(tag, this.namespace);
    }

    public void startElement(String tag, CustomAsyncTask.Namespace namespace) throws IOException {
        startTag(tag, getNamespaceUri(namespace));
    }

    public void startTag(String tag, String namespace) throws IOException {
        this.serializer.startTag(namespace, tag);
    }

    public void writeText(String text) throws IOException {
        this.serializer.text(text);
    }

    /**
     * Writes the attachment into the request.
     * Images are written in chunks of at most maxChunkLen bytes.
     *
     * @param contentResolver
     * @param maxChunkLen The maximum length of the text chunks to send.
     * @param byteBuffer Buffer that can be used to help read in larger files.
     * @param attachment
     * @throws IOException
     */
    public void writeAttachment(ContentResolver contentResolver, int maxChunkLen, byte[] byteBuffer, Attachment attachment) throws IOException {
        // Only jpeg, jpg and png images, matched case-insensitively, are decoded and re-encoded.
        // Every other attachment is streamed as its raw bytes.
        if (attachment.getType() == Attachment.AttachmentType.IMAGE &&
                (attachment.getExtension().equalsIgnoreCase("jpeg") || attachment.getExtension()
                        .equalsIgnoreCase("jpg") || attachment.getExtension().equalsIgnoreCase("png"))) {
            Bitmap bitmap = null;
            try {
                // A decode that runs out of memory leaves bitmap null and falls back to streaming
                // the raw file.
                bitmap = BitmapFactory.decodeFile(attachment.getFilePath());
            } catch (OutOfMemoryError e) {
            }
            if (bitmap != null) {
                ByteArrayOutputStream byteOutputStream = null;
                try {
                    byteOutputStream = new ByteArrayOutputStream();
                    if (attachment.getExtension().equalsIgnoreCase("jpeg") || attachment
                            .getExtension().equalsIgnoreCase("jpg")) {
                        // Re-encoding at JPEG quality 50 means the bytes sent differ from the file
                        // on disk. PNG is lossless and ignores the quality argument of 0.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteOutputStream);
                    } else if (attachment.getExtension().equalsIgnoreCase("png")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteOutputStream);
                    }

                    final byte[] fileInByteArray = byteOutputStream.toByteArray();

                    // Writes the encoded bytes in chunks of maxChunkLen, with the last chunk
                    // holding the remainder. For example, 2500 bytes with 1023 per chunk gives
                    // 1023, 1023 and 454. maxChunkLen must be positive for index to advance.
                    for (int index = 0; index < fileInByteArray.length; ) {
                        int maxElementLength = maxChunkLen;
                        maxElementLength = (index + maxChunkLen) < fileInByteArray.length ? maxChunkLen : fileInByteArray.length - index;
                        String buffer = StreamUtils.encodeByteRange(fileInByteArray, maxElementLength, index);
                        writeText(buffer);
                        index += maxChunkLen;
                    }
                } finally {
                    StreamUtils.closeQuietly(byteOutputStream);
                }
            } else {
                writeStreamContent(contentResolver, this, byteBuffer, attachment);
            }
        } else {
            writeStreamContent(contentResolver, this, byteBuffer, attachment);
        }
    }


    /**
     * Writes a key value pair into the body of a request, using the Serialization Arrays namespace
     * (i.e. "http://schemas.microsoft.com/2003/10/Serialization/Arrays").
     *
     * @param key
     * @param value
     * @throws IOException
     */
    public void writeKeyValue(String key, String value) throws IOException {
        // Key and Value sit in the same Arrays namespace as the wrapper element. A null value
        // becomes an empty element, not a nil one.
        startTag("KeyValueOfstringstring", "http://schemas.microsoft.com/2003/10/Serialization/Arrays");
        writeElement("Key", key, "http://schemas.microsoft.com/2003/10/Serialization/Arrays");
        writeElement("Value", value, "http://schemas.microsoft.com/2003/10/Serialization/Arrays");
        endTag("KeyValueOfstringstring", "http://schemas.microsoft.com/2003/10/Serialization/Arrays");
    }


    /**
     * Writes out the image to the output stream.  If the MediaStore cannot resolve the image to a bitmap
     * then this will not write the image to the output stream.
     *
     * @param context
     * @param maxChunkLen  Maximum length to chunk out the text.
     * @param byteBuffer
     * @param imageUri Uri of the image to send.
     * @param requiresJpg If true the image will be encode as a jpg before making the request.
     * @throws IOException
     */
    public void writeImage(Context context, int maxChunkLen, byte[] byteBuffer, Uri imageUri, boolean requiresJpg) throws IOException {
        ByteArrayOutputStream addAttachConnection = null;
        String extension = FileExtensionUtil.getFileExtension(context, imageUri);

        // If MediaStore returns null, nothing is written and the method returns normally.
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);

        if (bitmap != null) {
            try {
                addAttachConnection = new ByteArrayOutputStream();

                // requiresJpg overrides the extension. Otherwise any extension other than jpeg or
                // jpg is re-encoded as PNG.
                if (requiresJpg) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, addAttachConnection);
                } else {
                    switch (StringValidator.cleanString(extension)) {
                        case "jpeg":
                        case "jpg":
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, addAttachConnection);
                            break;
                        case "png":
                            bitmap.compress(Bitmap.CompressFormat.PNG, 0, addAttachConnection);
                            break;
                        default:
                            bitmap.compress(Bitmap.CompressFormat.PNG, 0, addAttachConnection);
                    }
                }

                final byte[] fileInByteArray = addAttachConnection.toByteArray();

                // Same chunking as writeAttachment: the last chunk holds whatever is left after
                // full maxChunkLen chunks.
                for (int index = 0; index < fileInByteArray.length; ) {
                    int maxElementLength = maxChunkLen;
                    maxElementLength = (index + maxChunkLen) < fileInByteArray.length ? maxChunkLen : fileInByteArray.length - index;
                    String buffer = StreamUtils.encodeByteRange(fileInByteArray, maxElementLength, index);
                    writeText(buffer);
                    index += maxChunkLen;
                }
            } finally {
                StreamUtils.closeQuietly(addAttachConnection);
            }
        }
    }

    /**
     * Forwards to the {@link #writeImage} with a default max chunk length and default byte buffer size.
     *
     * @param context
     * @param imageUri Uri of the image to send.
     * @param requiresJpg If true the image will be encode as a jpg before making the request.
     * @throws IOException
     */
    public void writeImage(Context context, Uri imageUri, boolean requiresJpg) throws IOException {
        // Default chunk length; the byte buffer is sized to match it.
        int maxElementLength = 1023;
        byte[] byteBuffer = new byte[maxElementLength];
        writeImage(context, maxElementLength, byteBuffer, imageUri, requiresJpg);
    }


    /**
     * Writes the given element tag, with the given text and uses the default namespace for this builder.
     *
     * @param tag Tag for the child element.
     * @param text The string value for this tag.
     * @throws IOException
     */
    public void writeElement(String tag, String text) throws IOException {
       // Uses this builder's default namespace and writes empty text rather than nil for null.
       writeElement(tag, text, false);
    }

    @Override
    public String toString() {
        // Only reflects what the serializer has passed to the writer, so call flush() or
        // endDocument() first to include pending output.
        return writer.toString();
    }

    /**
     * Writes the given element tag, with the given text and uses the given namespace.
     *
     * @param tag Tag for the child element.
     * @param text The string value for this tag.
     * @param namespace The namespace for this tag.
     * @throws IOException
     */
    public void writeElement(String tag, String text, CustomAsyncTask.Namespace namespace) throws IOException {
        writeElement(tag, text, namespace, false);
    }

    /**
     * Writes the given element tag, with the given text and uses the given namespace.  If the
     * text is null and the writeNilTag boolean is true and writes a nil block.
     *
     * @param tag Tag for the child element.
     * @param text The string value for this tag.
     * @param namespace The namespace for this tag.
     * @param writeNilTag If the text is null we write out a nil tag with the given namespace.
     * @throws IOException
     */
    public void writeElement(String tag, String text, CustomAsyncTask.Namespace namespace, boolean writeNilTag) throws IOException {
        writeElement(tag, text, getNamespaceUri(namespace), writeNilTag);
    }

    /**
     * Writes the given element tag, with the given text and uses the given namespace.
     *
     * @param tag Tag for the child element.
     * @param text The string value for this tag.
     * @param namespace The namespace for this tag.
     * @throws IOException
     */
    public void writeElement(String tag, String text, String namespace) throws IOException {
        writeElement(tag, text, namespace, false);
    }

    /**
     * Writes the given element tag, with the given text and uses the given namespace.  If the
     * text is null and the writeNilTag boolean is true and writes a nil block.
     *
     * @param tag Tag for the child element.
     * @param text The string value for this tag.
     * @param namespace The namespace for this tag.
     * @param writeNilTag If the text is null we write out a nil tag with the given namespace.
     * @throws IOException
     */
    public void writeElement(String tag, String text, String namespace, boolean writeNilTag) throws IOException {
        // With writeNilTag set, null text gives an element carrying xsi:nil="true" and no text.
        // Without it, null gives an empty element. The element is never omitted.
        this.serializer.startTag(namespace, tag);

        // If they have passed us null as a text block and they want us to write nil do it.
        if (writeNilTag && text == null) {
            // The nil attribute must be in the XML Schema instance namespace for receivers to
            // treat the value as null.
            serializer.attribute("http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
        } else if (text == null) {
            // Tag with an empty string as the text.
            this.serializer.text("");
        } else {
            this.serializer.text(text);
        }

        this.serializer.endTag(namespace, tag);
    }

    public void writeElement(String tag, String text, boolean writeNilTag) throws IOException {
        writeElement(tag, text, this.namespace, writeNilTag);
    }

    /*
     * The names callers use for the methods above.
     */

    public void startEnvelope() throws IOException {
        startDocument();
    }

    public void startRequest() throws IOException {
        startDocument();
    }

    public void beginRequest() throws IOException {
        startDocument();
    }

    public void openRequest() throws IOException {
        startDocument();
    }

    public void start() throws IOException {
        startDocument();
    }

    public void endEnvelope() throws IOException {
        endDocument();
    }

    public void endRequest() throws IOException {
        endDocument();
    }

    public void closeRequest() throws IOException {
        endDocument();
    }

    public void finish() throws IOException {
        endDocument();
    }

    public void close() throws IOException {
        endDocument();
    }

    public void startRequest(String tag) throws IOException {
        startElement(tag);
    }

    public void beginMethod(String tag) throws IOException {
        startElement(tag);
    }

    public void openElement(String tag) throws IOException {
        startElement(tag);
    }

    public void writeStartTag(String tag) throws IOException {
        startElement(tag);
    }

    public void startTag(String tag) throws IOException {
        startElement(tag);
    }

    public void writeStartTag(String tag, CustomAsyncTask.Namespace namespace) throws IOException {
        startElement(tag, namespace);
    }

    public void startNamespacedElement(String tag, CustomAsyncTask.Namespace namespace) throws IOException {
        startElement(tag, namespace);
    }

    public void endRequest(String tag) throws IOException {
        endElement(tag);
    }

    public void endMethod(String tag) throws IOException {
        endElement(tag);
    }

    public void closeElement(String tag) throws IOException {
        endElement(tag);
    }

    public void writeEndTag(String tag) throws IOException {
        endElement(tag);
    }

    public void endTag(String tag) throws IOException {
        endElement(tag);
    }

    public void writeEndTag(String tag, CustomAsyncTask.Namespace namespace) throws IOException {
        endElement(tag, namespace);
    }

    public void endNamespacedElement(String tag, CustomAsyncTask.Namespace namespace) throws IOException {
        endElement(tag, namespace);
    }

    public void addElement(String tag, String text) throws IOException {
        writeElement(tag, text);
    }

    public void addParameter(String tag, String text) throws IOException {
        writeElement(tag, text);
    }

    public void addValue(String tag, String text) throws IOException {
        writeElement(tag, text);
    }

    public void addTag(String tag, String text) throws IOException {
        writeElement(tag, text);
    }

    public void addElement(String tag, String text, CustomAsyncTask.Namespace namespace) throws IOException {
        writeElement(tag, text, namespace);
    }

    public void addElement(String tag, long value, CustomAsyncTask.Namespace namespace) throws IOException {
        writeElement(tag, Long.toString(value), namespace);
    }

    public void writeNamespacedElement(String tag, String text, CustomAsyncTask.Namespace namespace) throws IOException {
        writeElement(tag, text, namespace);
    }

    public void addNamespacedElement(String tag, String text, String namespace, boolean writeNilTag) throws IOException {
        writeElement(tag, text, namespace, writeNilTag);
    }

    public void addNillableElement(String tag, String text, boolean writeNilTag) throws IOException {
        writeElement(tag, text, writeNilTag);
    }

    public void addKeyValuePair(String key, String value) throws IOException {
        writeKeyValue(key, value);
    }

    public void addNamespace(String prefix, String namespace) throws IOException {
        setPrefix(prefix, namespace);
    }

    public void writeBase64Attachment(ContentResolver contentResolver, int maxChunkLen, byte[] byteBuffer, Attachment attachment) throws IOException {
        writeAttachment(contentResolver, maxChunkLen, byteBuffer, attachment);
    }

    public void writeUriContent(Context context, Uri imageUri, boolean requiresJpg) throws IOException {
        writeImage(context, imageUri, requiresJpg);
    }
}
