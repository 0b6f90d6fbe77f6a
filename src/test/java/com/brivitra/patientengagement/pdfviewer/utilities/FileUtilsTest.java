/*
 * Checks FileUtils.copy on real files in a temporary folder: the destination ends up exactly equal
 * to the source even when it started longer, and a missing source raises IOException.
 */
package com.brivitra.patientengagement.pdfviewer.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void copyReplacesTheDestination() throws IOException {
        File source = folder.newFile("source.pdf");
        File destination = folder.newFile("copy.pdf");
        byte[] content = new byte[20000];
        for (int i = 0; i < content.length; i++) {
            // The cast wraps the index into byte range, so the content repeats every 256 bytes and
            // a shifted or partial copy would not match.
            content[i] = (byte) i;
        }
        Files.write(source.toPath(), content);
        // The destination starts longer than the source, 30000 against 20000 bytes, so an equal
        // result shows the old trailing bytes were not kept.
        Files.write(destination.toPath(), new byte[30000]);

        FileUtils.copy(source, destination);

        assertArrayEquals(content, Files.readAllBytes(destination.toPath()));
    }

    @Test
    public void copyOfAMissingFileFails() {
        File missing = new File(folder.getRoot(), "missing.pdf");
        // Neither file exists; the copy must throw IOException rather than create an empty
        // destination.
        assertThrows(IOException.class, () -> FileUtils.copy(missing, new File(folder.getRoot(), "copy.pdf")));
    }
}
