// Stand-in for Drive's DriveClient (sync and preferences). The app only keeps one; it calls nothing on it.
package com.google.android.gms.drive;

public class DriveClient {

    DriveClient() {
    }
}
