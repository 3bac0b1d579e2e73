// Stand-in for the Firebase enum com.google.firebase.firestore.Source (in-memory Firestore stand-in
// of this project's runs and tests). There is one store, so every source reads it.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    SERVER,
    CACHE
}
