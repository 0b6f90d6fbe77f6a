/*
 * Because each default forwards to the next, overriding one method catches every call that enters
 * its chain at or above it. A handler that overrides none ends in the empty onCompleted or
 * handleError and ignores the outcome. The success chain may throw IOException or
 * XmlPullParserException until onCompleted, which declares neither, so an override of only
 * onCompleted cannot throw them.
 */
package epic.mychart.android.library.utilities;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.customobjects.ServerResponse;

/**
 * Receives the outcome of a {@link CustomAsyncTask}: {@link #onResponse} with the body of a
 * successful response, {@link #onError} with the response of a failed one. A handler implements
 * one method of each kind under the name it prefers; each default passes the call on to the next
 * name (onResponse, writeObject, onSuccess, onCompleted; onError, onFailure, handleError).
 */
public interface ResponseHandler<T> {

    default void onResponse(T response) throws IOException, XmlPullParserException {
        writeObject(response);
    }

    default void writeObject(T response) throws IOException, XmlPullParserException {
        onSuccess(response);
    }

    default void onSuccess(T response) throws IOException, XmlPullParserException {
        onCompleted(response);
    }

    default void onCompleted(T response) {
    }

    default void onError(ServerResponse response) {
        onFailure(response);
    }

    default void onFailure(ServerResponse response) {
        handleError(response);
    }

    default void handleError(ServerResponse response) {
    }
}
