// Stand-in for the Firebase class com.google.firebase.storage.FileDownloadTask: getFile's
// transfer, from the object's file in the bucket into the local file.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a local file where Firebase downloads over the network; the final snapshot counts the
 * whole file length as transferred.
 */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private final File object;
    private final File destination;

    FileDownloadTask(File object, File destination) {
        this.object = object;
        this.destination = destination;
    }

    public class TaskSnapshot extends StorageTask<TaskSnapshot>.SnapshotBase {
        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            super(bytesTransferred, totalByteCount);
        }
    }

    @Override
    TaskSnapshot run() throws Exception {
        if (!object.isFile()) {
            throw StorageException.notFound();
        }
        long total = object.length();
        try (InputStream in = new FileInputStream(object); OutputStream out = new FileOutputStream(destination)) {
            copy(in, out, total);
        }
        return snapshot(total, total);
    }

    @Override
    TaskSnapshot snapshot(long bytesTransferred, long totalByteCount) {
        return new TaskSnapshot(bytesTransferred, totalByteCount);
    }
}
