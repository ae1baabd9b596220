// Stand-in for Drive's DriveResourceClient: the account's files are the files in its folder on this
// machine (see Drive). Each call is done on one background thread and its result comes as a Task;
// openFile calls its callback on the main thread. The calls that the system property
// "mydiary.drive.fail" names fail as when Drive can't be reached (getRootFolder, queryChildren);
// "write" there makes writes to new contents fail.
package com.google.android.gms.drive;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DriveResourceClient {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "drive");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final File base;
    private final File root;

    DriveResourceClient(File base, File root) {
        this.base = base;
        this.root = root;
    }

    public Task<DriveFolder> getRootFolder() {
        return Tasks.call(EXECUTOR, new Callable<DriveFolder>() {
            @Override
            public DriveFolder call() throws IOException {
                // Unlike the real client, which fails only when Drive can't actually be reached,
                // this fails whenever the property names the call.
                fail("getRootFolder");
                if (!root.isDirectory() && !root.mkdirs())
                    throw new IOException("Cannot make " + root);
                return new DriveFolder(root);
            }
        });
    }

    public Task<DriveContents> createContents() {
        return Tasks.call(EXECUTOR, new Callable<DriveContents>() {
            @Override
            public DriveContents call() throws IOException {
                if (!base.isDirectory() && !base.mkdirs())
                    throw new IOException("Cannot make " + base);
                File file = File.createTempFile("contents", ".tmp", base);
                FileOutputStream out = new FileOutputStream(file);
                // With "write" in mydiary.drive.fail the stream comes back already closed, so the
                // app's first write throws IOException; the real client hands over contents open
                // for writing.
                if (System.getProperty("mydiary.drive.fail", "").contains("write"))
                    out.close();
                return new DriveContents(file, null, out);
            }
        });
    }

    public Task<DriveFile> createFile(final DriveFolder folder, final MetadataChangeSet changeSet,
                                      final DriveContents contents) {
        return Tasks.call(EXECUTOR, new Callable<DriveFile>() {
            @Override
            public DriveFile call() throws IOException {
                contents.close(false);
                // The name starts with the created time, one ms after the newest file's if need be.
                long created = System.currentTimeMillis();
                for (File file : list(folder))
                    created = Math.max(created, Metadata.createdOf(file) + 1);
                // Unlike the real client, which stores the file in the user's Drive with the title
                // as metadata, this writes it to the account's folder on this machine, with the
                // created time and URL-encoded title in its name.
                File file = new File(folder.file, created + "-" + URLEncoder.encode(changeSet.title, "UTF-8"));
                if (!contents.file.renameTo(file))
                    throw new IOException("Cannot make " + file);
                return new DriveFile(file);
            }
        });
    }

    public Task<MetadataBuffer> queryChildren(final DriveFolder folder, final Query query) {
        return Tasks.call(EXECUTOR, new Callable<MetadataBuffer>() {
            @Override
            public MetadataBuffer call() throws IOException {
                fail("queryChildren");
                List<Metadata> files = new ArrayList<>();
                for (File file : list(folder))
                    files.add(new Metadata(file));
                return new MetadataBuffer(query.select(files));
            }
        });
    }

    public Task<Void> openFile(final DriveFile file, int mode, final OpenFileCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        return Tasks.call(EXECUTOR, new Callable<Void>() {
            @Override
            public Void call() {
                final long length = file.file.length();
                try {
                    final DriveContents contents = new DriveContents(file.file, new FileInputStream(file.file), null);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (length > 0)
                                callback.onProgress(length, length);
                            callback.onContents(contents);
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
                return null;
            }
        });
    }

    public Task<Void> delete(final DriveResource resource) {
        return Tasks.call(EXECUTOR, new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                if (!resource.file.delete())
                    throw new IOException("Cannot delete " + resource.file);
                return null;
            }
        });
    }

    public Task<Void> discardContents(final DriveContents contents) {
        return Tasks.call(EXECUTOR, new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                contents.close(true);
                return null;
            }
        });
    }

    private static void fail(String call) throws IOException {
        if (System.getProperty("mydiary.drive.fail", "").contains(call))
            throw new IOException("Drive can't be reached");
    }

    private static List<File> list(DriveFolder folder) throws IOException {
        File[] files = folder.file.listFiles();
        if (files == null)
            throw new IOException("Cannot read " + folder.file);
        List<File> result = new ArrayList<>();
        for (File file : files)
            if (file.isFile())
                result.add(file);
        return result;
    }
}
