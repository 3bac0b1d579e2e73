// Stand-in for the Firebase class com.google.firebase.firestore.FieldPath (in-memory Firestore
// stand-in of this project's runs and tests): a field name given as its segments.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

public final class FieldPath {
    final List<String> segments;

    private FieldPath(List<String> segments) {
        this.segments = segments;
    }

    public static FieldPath of(String... fieldNames) {
        if (fieldNames.length == 0) throw new IllegalArgumentException("Invalid field path: no segments");
        // Unlike Firebase, a null or empty segment is accepted here.
        return new FieldPath(Arrays.asList(fieldNames.clone()));
    }

    @Override
    public String toString() {
        return String.join(".", segments);
    }
}
