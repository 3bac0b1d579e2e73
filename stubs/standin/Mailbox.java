// Part of this project's stand-ins for outside services (stubs/): the mail that the Firebase Auth
// stand-in (com.google.firebase.auth.FirebaseAuth) sends: e-mail verification and password reset.
// A test or a run reads it here, as a user reads the mail, and acts on it through the real Auth API:
// FirebaseAuth.getInstance().applyActionCode(mail.oobCode) verifies the address,
// FirebaseAuth.getInstance().confirmPasswordReset(mail.oobCode, newPassword) sets a new password.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Mailbox {
    public static final String VERIFY_EMAIL = "verifyEmail";
    public static final String RESET_PASSWORD = "resetPassword";

    private static final List<Mail> sent = new ArrayList<>();

    private Mailbox() {
    }

    public static final class Mail {
        public final String to;
        /** VERIFY_EMAIL or RESET_PASSWORD. */
        public final String mode;
        /** The one-time code of the mail's action link. */
        public final String oobCode;

        public Mail(String to, String mode, String oobCode) {
            this.to = to;
            this.mode = mode;
            this.oobCode = oobCode;
        }

        @Override
        public String toString() {
            return "Mail to " + to + ": " + mode + " (oobCode " + oobCode + ")";
        }
    }

    public static synchronized void send(Mail mail) {
        sent.add(mail);
    }

    /** Every mail sent so far, oldest first. */
    public static synchronized List<Mail> sent() {
        return new ArrayList<>(sent);
    }

    /** The newest mail of this mode to this address, or null. */
    public static synchronized Mail last(String to, String mode) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            Mail mail = sent.get(i);
            if (mail.to.equalsIgnoreCase(to) && mail.mode.equals(mode)) {
                return mail;
            }
        }
        return null;
    }
}
