// Stand-in for Drive's DriveId: names one file in the account's folder on this machine.
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {

    private final File file;

    DriveId(File file) {
        this.file = file;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(file);
    }

    public DriveResource asDriveResource() {
        return new DriveResource(file);
    }
}
