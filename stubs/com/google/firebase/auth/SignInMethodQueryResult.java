// Stand-in for the Firebase interface com.google.firebase.auth.SignInMethodQueryResult: the
// sign-in methods of an e-mail address ("password" for an e-mail/password account).
package com.google.firebase.auth;

import java.util.List;

public interface SignInMethodQueryResult {
    List<String> getSignInMethods();
}
