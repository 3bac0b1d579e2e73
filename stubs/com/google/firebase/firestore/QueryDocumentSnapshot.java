// Stand-in for the Firebase class com.google.firebase.firestore.QueryDocumentSnapshot (in-memory
// Firestore stand-in of this project's runs and tests): a document of a query's results, which
// always exists.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(FirebaseFirestore firestore, String path, Map<String, Object> data) {
        super(firestore, path, data);
    }
}
