// Stand-in for Drive's DriveFolder: the account's folder on this machine.
package com.google.android.gms.drive;

import java.io.File;

public class DriveFolder extends DriveResource {

    DriveFolder(File file) {
        super(file);
    }
}
