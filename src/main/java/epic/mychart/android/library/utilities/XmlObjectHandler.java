package epic.mychart.android.library.utilities;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.customobjects.ServerResponse;

/**
 * Handler that writes objects as XML and handles server responses.
 */

public interface XmlObjectHandler<T> extends ResponseHandler<T> {
    /**
     * Writes the toWrite object as XML.
     * @param toWrite The object to write as XML.
     * @throws IOException An exception thrown while writing.
     * @throws XmlPullParserException An exception thrown by the XML serialization.
     */
    @Override
    default void writeObject(T toWrite) throws IOException, XmlPullParserException {
        onSuccess(toWrite);
    }

    /**
     * Handle the response, typically to deserialize the data into another object.
     * @param swsServerResp The ServerResponse object the data was retrieved into.
     */
    default void handleResponse(ServerResponse swsServerResp) {
    }
}
