// Stand-in for Drive's Metadata of one file in the account's folder on this machine. The file's name
// is "<created time in ms>-<URL-encoded title>"; nothing is ever trashed (delete removes the file).
package com.google.android.gms.drive;

import java.io.File;
import java.util.Date;

public class Metadata {

    private final File file;

    Metadata(File file) {
        this.file = file;
    }

    static long createdOf(File file) {
        return Long.parseLong(file.getName().substring(0, file.getName().indexOf('-')));
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }

    public Date getCreatedDate() {
        return new Date(createdOf(file));
    }

    public boolean isTrashed() {
        return false;
    }
}
