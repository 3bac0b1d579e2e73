// Stand-in for the Firebase class com.google.firebase.firestore.CollectionReference (in-memory
// Firestore stand-in of this project's runs and tests): a collection, or a sub-collection of a
// document, by its path.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Objects;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A new document with an auto id of 20 letters and digits, as Firestore makes them. */
    public DocumentReference document() {
        return document(FirebaseFirestore.autoId());
    }

    public DocumentReference document(String documentPath) {
        Objects.requireNonNull(documentPath, "Provided document path must not be null.");
        return new DocumentReference(firestore, path + "/" + FirebaseFirestore.checkPath(documentPath, "document"));
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        FirebaseFirestoreException error = firestore.write(Collections.singletonList(FirebaseFirestore.Write.set(ref, data)));
        return FirebaseFirestore.deliver(error == null ? ref : null, error);
    }
}
