// Stand-in for the Firebase enum com.google.firebase.firestore.MetadataChanges (in-memory Firestore
// stand-in of this project's runs and tests). The store has no metadata, so both behave alike.
package com.google.firebase.firestore;

public enum MetadataChanges {
    EXCLUDE,
    INCLUDE
}
