// Stand-in for Google Drive's entry point (Drive API of Play services).
// Its clients keep each signed-in account's files in a folder on this machine: the folder the system
// property "mydiary.drive.dir" names, else "drive" under the app's files dir; one subfolder per account.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    private Drive() {
    }

    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient();
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        String dir = System.getProperty("mydiary.drive.dir");
        File base = dir != null ? new File(dir) : new File(context.getFilesDir(), "drive");
        return new DriveResourceClient(base, new File(base, account.getEmail()));
    }
}
