/*
 * Persistence contract for SessionData: read loads it, write stores it and may fail with
 * IOException, clear discards what was written.
 */
package com.belnovel.mobile;

import java.io.IOException;

/**
 * <p>Reads and writes the SDK's {@link SessionData}.</p>
 */
public interface SessionDataSerializer {

    /**
     * An empty SessionData when nothing was written yet.
     */
    SessionData read();

    void write(SessionData data) throws IOException;

    void clear();
}
