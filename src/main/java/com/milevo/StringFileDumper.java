package com.milevo;

import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes a text into a file of the working folder, replacing an older one.
 */
public interface StringFileDumper {
    void dump(String fileName, String text) throws IOException;

    class DefaultImpl implements StringFileDumper {
        @Override
        public void dump(String fileName, String text) throws IOException {
            // The same bytes that JsonMD5HashGenerator hashes, so the file's MD5 matches its entry.
            Files.write(WorkingPathProvider.CURRENT_PATH.resolve(fileName), text.getBytes());
        }
    }
}
