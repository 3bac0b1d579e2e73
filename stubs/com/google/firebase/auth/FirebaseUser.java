// Stand-in for the Firebase class com.google.firebase.auth.FirebaseUser: the signed-in account as
// the device knows it since its last sign-in (a later verification shows after the next sign-in).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final boolean anonymous;
    private final boolean emailVerified;

    FirebaseUser(String uid, String email, boolean anonymous, boolean emailVerified) {
        this.uid = uid;
        this.email = email;
        this.anonymous = anonymous;
        this.emailVerified = emailVerified;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** Mails a verification link to the account's address (standin.Mailbox). */
    public Task<Void> sendEmailVerification() {
        return FirebaseAuth.getInstance().sendEmailVerification(uid);
    }
}
