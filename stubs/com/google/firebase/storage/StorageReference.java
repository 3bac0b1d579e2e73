// Stand-in for the Firebase class com.google.firebase.storage.StorageReference: a path in the
// bucket. putFile reads the Uri through the app's ContentResolver and stores the bytes as the
// object's file; getFile writes the object into a local file; getDownloadUrl gives a file Uri of
// the stored object; a missing object fails with StorageException.ERROR_OBJECT_NOT_FOUND.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.concurrent.Callable;

import standin.MainLooper;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        // An empty pathString returns this same path here, while Firebase throws
        // IllegalArgumentException for an empty child name.
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.append(childPath.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, childPath.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(uri, object());
        task.start();
        return task;
    }

    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask(object(), destinationFile);
        task.start();
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        return MainLooper.task(new Callable<Uri>() {
            @Override
            public Uri call() throws StorageException {
                if (!object().isFile()) {
                    throw StorageException.notFound();
                }
                // A file Uri of the local object, where Firebase gives an https download URL.
                return Uri.fromFile(object());
            }
        });
    }

    public Task<Void> delete() {
        return MainLooper.task(new Callable<Void>() {
            @Override
            public Void call() throws StorageException {
                if (!object().isFile() || !object().delete()) {
                    throw StorageException.notFound();
                }
                return null;
            }
        });
    }

    File object() {
        return new File(storage.bucket, path);
    }
}
