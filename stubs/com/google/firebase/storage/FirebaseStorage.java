// Stand-in for the Firebase class com.google.firebase.storage.FirebaseStorage: the bucket, kept as
// files under a folder of the stand-in (one temporary folder for the process).
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            try {
                // A new temporary folder per process, so stored objects vanish with the process,
                // unlike a Firebase bucket.
                instance = new FirebaseStorage(Files.createTempDirectory("storage-standin").toFile());
            } catch (IOException e) {
                throw new IllegalStateException("No folder for the Storage stand-in", e);
            }
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
