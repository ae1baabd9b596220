// Stand-in for Drive's DriveContents: the bytes of a file, read from the account's folder or written
// to a new file on this machine until createFile commits it.
package com.google.android.gms.drive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {

    final File file;
    private final InputStream inputStream;
    private final OutputStream outputStream;

    DriveContents(File file, InputStream inputStream, OutputStream outputStream) {
        this.file = file;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /** Closes the streams; new contents not committed are removed. */
    void close(boolean discard) throws IOException {
        if (inputStream != null)
            inputStream.close();
        if (outputStream != null) {
            outputStream.close();
            if (discard && file.exists() && !file.delete())
                throw new IOException("Cannot delete " + file);
        }
    }
}
