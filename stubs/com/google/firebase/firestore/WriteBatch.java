// Stand-in for the Firebase class com.google.firebase.firestore.WriteBatch (in-memory Firestore
// stand-in of this project's runs and tests): writes gathered and applied together at commit();
// if one fails (an update of a missing document) none is applied.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();
    private boolean committed;

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        return add(FirebaseFirestore.Write.set(documentRef, data));
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        return add(FirebaseFirestore.Write.update(documentRef, field, value, moreFieldsAndValues));
    }

    public WriteBatch update(DocumentReference documentRef, Map<String, Object> data) {
        return add(FirebaseFirestore.Write.update(documentRef, data));
    }

    public WriteBatch delete(DocumentReference documentRef) {
        return add(FirebaseFirestore.Write.delete(documentRef));
    }

    public Task<Void> commit() {
        checkNotCommitted();
        committed = true;
        return firestore.commit(writes);
    }

    /**
     * Nothing here checks that the reference belongs to this batch's firestore, unlike Firebase,
     * whose set, update and delete throw IllegalArgumentException for another instance's
     * reference.
     */
    private WriteBatch add(FirebaseFirestore.Write write) {
        checkNotCommitted();
        writes.add(write);
        return this;
    }

    private void checkNotCommitted() {
        if (committed) throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
    }
}
