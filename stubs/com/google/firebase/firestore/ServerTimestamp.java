// Stand-in for the Firebase annotation com.google.firebase.firestore.ServerTimestamp (in-memory
// Firestore stand-in of this project's runs and tests): a null Timestamp/Date property marked with
// it is written as the time of the write.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ServerTimestamp {
}
