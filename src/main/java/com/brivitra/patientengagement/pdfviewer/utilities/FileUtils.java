/*
 * Static file helpers. copy streams one file into another in 8 KB chunks, and closeAutoCloseable
 * closes a resource while swallowing any exception, doing nothing on null.
 */
package com.brivitra.patientengagement.pdfviewer.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Copies the content of one file into another, replacing what the destination held.
     *
     * @throws IOException if the source can't be read or the destination can't be written.
     */
    public static void copy(File source, File destination) throws IOException {
        // try-with-resources closes both streams even when a read or write throws. The destination
        // is truncated when it is opened, so a failed copy leaves it partly written.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Closes the resource, if any, ignoring any failure to close it.
     */
    public static void closeAutoCloseable(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
