/*
 * Keeps SessionData in one file in the app's private files directory, using Java object
 * serialization. read never fails outward, since any error yields a fresh empty SessionData, while
 * write passes its IOException on to the caller. Subclasses can redirect storage by overriding the
 * two stream-opening methods.
 */
package com.belnovel.mobile;

import android.content.Context;

import com.belnovel.common.BelnovelLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 *  <p>Implementation of the default session data serializer</p>
 *
 */
public class SessionDataFileSerializer implements SessionDataSerializer {
    /**
     * Name of the file the session data is stored in
     */
    static final String SESSION_DATA_FILE_NAME = "session_data";
    protected Context appContext;
    protected File file;

    protected SessionDataFileSerializer(Context context) {
        appContext = context.getApplicationContext();
        // getFileStreamPath resolves the name inside the app's private files directory. The file
        // need not exist yet.
        file = appContext.getFileStreamPath(SESSION_DATA_FILE_NAME);
    }

    @Override
    public void clear() {
        if (file.exists()) {
            file.delete();
        }
    }

    protected InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }

    protected OutputStream openOutputStream() throws IOException {
        return new FileOutputStream(file);
    }

    @Override
    public SessionData read() {
        // A missing file, corrupt contents or an unknown class all give a new SessionData, so
        // callers never get null.
        try (ObjectInputStream is = new ObjectInputStream(openInputStream())) {
            return (SessionData) is.readObject();
        } catch (ClassNotFoundException | IOException e) {
            BelnovelLog.v("Session data file does not exist. Creating new file");
            return new SessionData();
        }
    }

    @Override
    public void write(SessionData data) throws IOException {
        // The old file is deleted before the new stream opens. Unlike read, any failure in writing
        // reaches the caller.
        if (file.exists()) {
            file.delete();
        }

        try (ObjectOutputStream os = new ObjectOutputStream(openOutputStream())) {
            os.writeObject(data);
            BelnovelLog.d("SessionData written/updated");
        }
    }
}
