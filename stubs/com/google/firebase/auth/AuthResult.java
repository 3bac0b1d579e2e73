// Stand-in for the Firebase interface com.google.firebase.auth.AuthResult: the result of a
// sign-in or account creation.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
