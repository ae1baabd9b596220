// Stand-in for Drive's DriveFile: a file in the account's folder on this machine.
package com.google.android.gms.drive;

import java.io.File;

public class DriveFile extends DriveResource {

    public static final int MODE_READ_ONLY = 268435456;

    DriveFile(File file) {
        super(file);
    }
}
