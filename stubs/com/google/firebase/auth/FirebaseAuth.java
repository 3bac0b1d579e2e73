// Stand-in for the Firebase class com.google.firebase.auth.FirebaseAuth: anonymous and
// e-mail/password accounts kept in memory for the process (the Auth server's side), the signed-in
// user kept in the app's own storage (the device's side, so a fresh app data folder starts signed
// out). Verification and password-reset mails go to standin.Mailbox. Results come on the main
// looper, failures as FirebaseAuthException with Firebase's error codes.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import standin.MainLooper;
import standin.Mailbox;

public class FirebaseAuth {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseAuth instance;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByUid = new HashMap<>();
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    /** Action codes of the mails sent and not used yet: code to {mode, uid}. */
    private final Map<String, String[]> actionCodes = new HashMap<>();

    private static final class Account {
        final String uid;
        final String email;
        final boolean anonymous;
        String password;
        boolean emailVerified;

        Account(String uid, String email, String password, boolean anonymous) {
            this.uid = uid;
            this.email = email;
            this.password = password;
            this.anonymous = anonymous;
        }
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences device = device();
        synchronized (this) {
            Account account = accountsByUid.get(device.getString("uid", ""));
            if (account == null) {
                return null;
            }
            return new FirebaseUser(account.uid, account.email, account.anonymous, device.getBoolean("emailVerified", false));
        }
    }

    /** Signs in a new anonymous account, or keeps the anonymous user already signed in. */
    public Task<AuthResult> signInAnonymously() {
        return MainLooper.task(new Callable<AuthResult>() {
            @Override
            public AuthResult call() {
                FirebaseUser currentUser = getCurrentUser();
                if (currentUser != null && currentUser.isAnonymous()) {
                    return result(currentUser);
                }
                synchronized (FirebaseAuth.this) {
                    Account account = new Account(newCode(28), null, null, true);
                    accountsByUid.put(account.uid, account);
                    return signIn(account);
                }
            }
        });
    }

    /** Creates an unverified e-mail/password account and signs it in. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        final String address = checkNotEmpty(email).trim().toLowerCase(Locale.ROOT);
        final String secret = checkNotEmpty(password);
        return MainLooper.task(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws FirebaseAuthException {
                checkFormat(address);
                if (secret.length() < 6) {
                    throw new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]");
                }
                synchronized (FirebaseAuth.this) {
                    if (accountsByEmail.containsKey(address)) {
                        throw new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
                    }
                    Account account = new Account(newCode(28), address, secret, false);
                    accountsByUid.put(account.uid, account);
                    accountsByEmail.put(address, account);
                    return signIn(account);
                }
            }
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        final String address = checkNotEmpty(email).trim().toLowerCase(Locale.ROOT);
        final String secret = checkNotEmpty(password);
        return MainLooper.task(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws FirebaseAuthException {
                checkFormat(address);
                synchronized (FirebaseAuth.this) {
                    Account account = knownAccount(address);
                    if (!account.password.equals(secret)) {
                        throw new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.");
                    }
                    return signIn(account);
                }
            }
        });
    }

    /** ["password"] for the address of an e-mail/password account, [] for any other address. */
    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        final String address = checkNotEmpty(email).trim().toLowerCase(Locale.ROOT);
        return MainLooper.task(new Callable<SignInMethodQueryResult>() {
            @Override
            public SignInMethodQueryResult call() throws FirebaseAuthException {
                checkFormat(address);
                final List<String> methods = new ArrayList<>();
                synchronized (FirebaseAuth.this) {
                    if (accountsByEmail.containsKey(address)) {
                        methods.add("password");
                    }
                }
                return new SignInMethodQueryResult() {
                    @Override
                    public List<String> getSignInMethods() {
                        return Collections.unmodifiableList(methods);
                    }
                };
            }
        });
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        final String address = checkNotEmpty(email).trim().toLowerCase(Locale.ROOT);
        return MainLooper.task(new Callable<Void>() {
            @Override
            public Void call() throws FirebaseAuthException {
                checkFormat(address);
                synchronized (FirebaseAuth.this) {
                    mail(knownAccount(address), Mailbox.RESET_PASSWORD);
                }
                return null;
            }
        });
    }

    /** Applies the code of a verification mail: the account's address becomes verified. */
    public Task<Void> applyActionCode(final String code) {
        return MainLooper.task(new Callable<Void>() {
            @Override
            public Void call() throws FirebaseAuthException {
                synchronized (FirebaseAuth.this) {
                    useActionCode(code, Mailbox.VERIFY_EMAIL).emailVerified = true;
                }
                return null;
            }
        });
    }

    /** Applies the code of a password-reset mail: the account gets the new password. */
    public Task<Void> confirmPasswordReset(final String code, final String newPassword) {
        return MainLooper.task(new Callable<Void>() {
            @Override
            public Void call() throws FirebaseAuthException {
                if (newPassword == null || newPassword.length() < 6) {
                    throw new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]");
                }
                synchronized (FirebaseAuth.this) {
                    useActionCode(code, Mailbox.RESET_PASSWORD).password = newPassword;
                }
                return null;
            }
        });
    }

    public void signOut() {
        device().edit().clear().commit();
    }

    Task<Void> sendEmailVerification(final String uid) {
        return MainLooper.task(new Callable<Void>() {
            @Override
            public Void call() throws FirebaseAuthException {
                synchronized (FirebaseAuth.this) {
                    Account account = accountsByUid.get(uid);
                    if (account == null || account.email == null) {
                        throw new FirebaseAuthException("ERROR_MISSING_EMAIL", "An email address must be provided.");
                    }
                    mail(account, Mailbox.VERIFY_EMAIL);
                }
                return null;
            }
        });
    }

    private SharedPreferences device() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.firebase.auth.standin", Context.MODE_PRIVATE);
    }

    private AuthResult signIn(Account account) {
        device().edit().putString("uid", account.uid).putBoolean("emailVerified", account.emailVerified).commit();
        return result(getCurrentUser());
    }

    private static AuthResult result(final FirebaseUser user) {
        return new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
    }

    private Account knownAccount(String address) throws FirebaseAuthException {
        Account account = accountsByEmail.get(address);
        if (account == null) {
            throw new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        return account;
    }

    private void mail(Account account, String mode) {
        String code = newCode(40);
        actionCodes.put(code, new String[]{mode, account.uid});
        Mailbox.send(new Mailbox.Mail(account.email, mode, code));
    }

    private Account useActionCode(String code, String mode) throws FirebaseAuthException {
        String[] action = actionCodes.get(code);
        if (action == null || !action[0].equals(mode)) {
            throw new FirebaseAuthException("ERROR_INVALID_ACTION_CODE", "The action code is invalid. This can happen if the code is malformed, expired, or has already been used.");
        }
        actionCodes.remove(code);
        return accountsByUid.get(action[1]);
    }

    private String newCode(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return code.toString();
    }

    private static void checkFormat(String address) throws FirebaseAuthException {
        if (!EMAIL.matcher(address).matches()) {
            throw new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
    }

    private static String checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }
}
