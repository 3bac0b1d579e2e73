// Stand-in for the Firebase class com.google.firebase.firestore.DocumentReference (in-memory
// Firestore stand-in of this project's runs and tests): a document by its path, read and written
// at once, with the result handed to the main looper.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + FirebaseFirestore.checkPath(collectionPath, "collection"));
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.deliver(firestore.snapshot(path), null);
    }

    public Task<Void> set(Object data) {
        return firestore.commit(Collections.singletonList(FirebaseFirestore.Write.set(this, data)));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return firestore.commit(Collections.singletonList(FirebaseFirestore.Write.update(this, field, value, moreFieldsAndValues)));
    }

    public Task<Void> update(Map<String, Object> data) {
        return firestore.commit(Collections.singletonList(FirebaseFirestore.Write.update(this, data)));
    }

    public Task<Void> delete() {
        return firestore.commit(Collections.singletonList(FirebaseFirestore.Write.delete(this)));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference && ((DocumentReference) other).firestore == firestore
                && ((DocumentReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
