// Stand-in for the Firebase class com.google.firebase.firestore.QuerySnapshot (in-memory Firestore
// stand-in of this project's runs and tests): a query's results and their changes since the
// listener's previous event (all ADDED for a get() or a first event).
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents;
    private final List<DocumentChange> changes;

    QuerySnapshot(List<QueryDocumentSnapshot> documents, List<DocumentChange> changes) {
        this.documents = documents;
        this.changes = changes;
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return new ArrayList<>(documents).iterator();
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public int size() {
        return documents.size();
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<DocumentSnapshot>(documents);
    }

    public List<DocumentChange> getDocumentChanges() {
        return new ArrayList<>(changes);
    }

    public List<DocumentChange> getDocumentChanges(MetadataChanges metadataChanges) {
        // The argument is ignored; in Firebase, INCLUDE also reports changes that touch only
        // metadata.
        return getDocumentChanges();
    }
}
