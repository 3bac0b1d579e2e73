/*
 * Wraps common Android, Firestore and file calls in one-line static helpers. Each helper keeps no
 * state and does not depend on the others.
 */
package util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.firebase.firestore.CollectionReference;

import java.io.File;

/** The app's small shared helpers. */
public final class AppUtils {
    private AppUtils() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Trims leading and trailing whitespace, so "  ab " gives "ab" and a field of only spaces
     * gives an empty string.
     */
    public static String textOf(EditText input) {
        return input.getText().toString().trim();
    }

    public static void putString(SharedPreferences prefs, String key, String value) {
        // apply() writes to disk in the background, but the new value is visible to readers of
        // these preferences at once.
        prefs.edit().putString(key, value).apply();
    }

    public static void showAlert(AlertDialog.Builder builder, String message, boolean cancelable, String button,
                                 DialogInterface.OnClickListener listener) {
        // Sets up, builds and shows the dialog in one chain, so each call shows a new dialog.
        builder.setMessage(message).setCancelable(cancelable).setPositiveButton(button, listener).create().show();
    }

    /** The sub-collection {@code sub} of the user document whose id is stored under {@code key}. */
    public static CollectionReference userCollection(SharedPreferences prefs, String key, String fallback,
                                                     CollectionReference users, String sub) {
        // Uses the stored id as the document id under users, or fallback when the key is absent,
        // and returns that document's sub-collection named sub.
        return users.document(prefs.getString(key, fallback)).collection(sub);
    }
}
