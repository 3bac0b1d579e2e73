// Stand-in for the Firebase class com.google.firebase.storage.UploadTask: putFile's transfer. It
// reads the Uri (content://, file://, android.resource://) through the app's ContentResolver and
// writes the object's file in the bucket.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final Uri uri;
    private final File object;

    UploadTask(Uri uri, File object) {
        this.uri = uri;
        this.object = object;
    }

    public class TaskSnapshot extends StorageTask<TaskSnapshot>.SnapshotBase {
        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            super(bytesTransferred, totalByteCount);
        }
    }

    @Override
    TaskSnapshot run() throws Exception {
        // The whole Uri is read into memory and one final snapshot is returned; the Firebase SDK
        // uploads in chunks and reports progress along the way.
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                read.write(buffer, 0, n);
            }
        }
        byte[] bytes = read.toByteArray();
        object.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(object)) {
            copy(new ByteArrayInputStream(bytes), out, bytes.length);
        }
        return snapshot(bytes.length, bytes.length);
    }

    @Override
    TaskSnapshot snapshot(long bytesTransferred, long totalByteCount) {
        return new TaskSnapshot(bytesTransferred, totalByteCount);
    }
}
