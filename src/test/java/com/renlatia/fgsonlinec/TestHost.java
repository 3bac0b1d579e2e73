/*
 * Helpers every screen test uses to control timing and read state. The tests run on Robolectric's
 * paused main looper, so each action is followed by idle or waitFor before anything is read.
 * freshStore resets Firestore and reloads the seed, prefs gives the default preferences the app
 * itself reads, and the dialog helpers look at the newest AlertDialog.
 */
package com.renlatia.fgsonlinec;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Seed;

/** What the tests share: a fresh store with the seed, the main looper, the dialogs and the prefs. */
public final class TestHost {
    private TestHost() {
    }

    /** An empty Firestore stand-in holding the seed (server content), with its server running. */
    public static void freshStore() throws Exception {
        // terminate shuts the current instance down so the next getInstance gives a new, empty
        // one; the idle lets the shutdown finish before the seed is written.
        FirebaseFirestore.getInstance().terminate();
        idle();
        Seed.load();
        idle();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: work on other threads (HTTP) posts back there. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of idle, check and a 10 ms sleep, about the 10 s in the message;
        // idling before each check lets callbacks posted from other threads run first.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The message of the newest android.app.AlertDialog, or null when none was shown. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        // Also null when the dialog has no message view.
        return message == null ? null : message.getText().toString();
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the newest android.app.AlertDialog. */
    public static void answer(int button) {
        // Throws NullPointerException when no dialog was shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Document fields from key, value pairs. */
    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** The document at a path like "Students/u/Groups/g", read now. */
    public static DocumentSnapshot doc(String path) {
        // Parts alternate collection and document, so the path needs an even count:
        // "Students/u/Groups/g" gives collection Students, document u, then collection Groups,
        // document g.
        String[] parts = path.split("/");
        DocumentReference ref = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) {
            ref = ref.collection(parts[i]).document(parts[i + 1]);
        }
        // The array lets the listener hand the snapshot out; it stays null if the read has not
        // succeeded by the end of the idle.
        final DocumentSnapshot[] result = new DocumentSnapshot[1];
        ref.get().addOnSuccessListener(snapshot -> result[0] = snapshot);
        idle();
        return result[0];
    }
}
