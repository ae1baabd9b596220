// Stand-in for Drive's DriveResource: a file or folder, here a file or folder on this machine.
package com.google.android.gms.drive;

import java.io.File;

public class DriveResource {

    final File file;

    DriveResource(File file) {
        this.file = file;
    }
}
