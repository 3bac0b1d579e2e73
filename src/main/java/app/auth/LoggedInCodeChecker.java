/*
 * Takes the result of the Teachers lookup by the entered email and chooses one of three outcomes:
 * finish the login, warn about another device, or send the user to teacher sign-up. If the
 * loggedInCode on the document matches this device's value in prefs, an active teacher has profile
 * fields copied into prefs and GroupsCreated opens. If the codes differ, a dialog appears; its
 * Continue button overwrites the document's code with this device's value and then runs the same
 * active check. An empty result hands the email to TeacherLogin2. The activity's preferences are
 * the state shared by every branch.
 */
package app.auth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.renlatia.fgsonlinec.LoginActivity;
import com.renlatia.fgsonlinec.TeacherLogin2;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;
import com.google.firebase.firestore.FirebaseFirestore;

import util.AppUtils;

/**
 * Expects the Teachers query that TeacherLoginChecker starts with whereEqualTo on email, so each
 * document it receives carries the email the user typed.
 */
public final class LoggedInCodeChecker implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.firestore.QuerySnapshot> {

    public final LoginActivity activity;

    public LoggedInCodeChecker(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.firestore.QuerySnapshot> task) {
        // A failed query reaches the outermost else, which shows a retry message and makes the
        // form usable again; an empty but successful result is handled separately below.
        if (task.isSuccessful()) {
            // An empty snapshot means no teacher document holds this email, which the else branch
            // treats as a new teacher who still has to register.
            if (!task.getResult().isEmpty()) {
                // Documents are handled one after another; the variable is final so the dialog and
                // update listeners created below can use it when they run later.
                for (final com.google.firebase.firestore.QueryDocumentSnapshot document : task.getResult()) {
                    // This device's code from prefs, or "" when none is stored, is compared with
                    // the code on the document. For example, a document holding X and prefs
                    // holding X go straight to the status check, while prefs holding Y open the
                    // warning dialog.
                    if (document
                            .getString("loggedInCode")
                            .equals(activity.preferences.getString("loggedInCode", ""))) {
                        // Only the exact string active lets the teacher in; any other status shows
                        // the suspension message and writes nothing to prefs.
                        if (document
                                .getString("status")
                                .equals("active")) {
                            // These seven keys and values match what TeacherRegistrationHandler
                            // writes, so both paths leave the same prefs. Here userId is
                            // the document id.
                            activity
                                    .preferences
                                    .edit()
                                    .putString(
                                            "emailSaved",
                                            document.getString("email"))
                                    .apply();
                            AppUtils.putString(
                                    activity.preferences,
                                    "member",
                                    "teacher");
                            activity
                                    .preferences
                                    .edit()
                                    .putString(
                                            "mobileNo",
                                            document.getString("mobileNo"))
                                    .apply();
                            AppUtils.putString(
                                    activity.preferences,
                                    "loggedIn",
                                    "yes");
                            // userId takes the Firestore document id rather than a field, so this
                            // key names the teacher's own document in Teachers.
                            activity
                                    .preferences
                                    .edit()
                                    .putString(
                                            "userId",
                                            document.getId())
                                    .apply();
                            activity
                                    .preferences
                                    .edit()
                                    .putString(
                                            "schoolId",
                                            document.getString("schoolId"))
                                    .apply();
                            activity
                                    .preferences
                                    .edit()
                                    .putString(
                                            "userName",
                                            document.getString("name"))
                                    .apply();

                            // All prefs writes are issued before navigation; apply() updates the
                            // in-memory preferences at once, so the next screen sees them even
                            // before they reach disk.
                            Intent i = new Intent(
                                    activity,
                                    GroupsCreated.class);

                            activity.startActivity(i);
                            // finish() removes LoginActivity so Back from GroupsCreated does not
                            // return to the login form.
                            activity.finish();
                        }

                        else {
                            // The user stays on the login screen with no session keys written.
                            activity.showMessage("Your account has been temporarily suspended.");
                            // Re-enabling the inputs lets the user try again or enter another
                            // account.
                            activity.enableInputs();
                        }
                    }

                    else {
                        // Inputs are re-enabled before the dialog is shown so choosing Cancel,
                        // which only dismisses, leaves a usable form; Continue disables them
                        // again.
                        activity.enableInputs();

                        // setCancelable(false) blocks Back and taps outside, so the dialog closes
                        // only through Continue or Cancel. The two line separators put a blank
                        // line between the two sentences.
                        new AlertDialog.Builder(activity)
                                .setTitle("Caution")
                                .setMessage(
                                        AppUtils.newBuilder("You are currently logged in to another device.")
                                        .append(System.getProperty("line.separator"))
                                        .append(System.getProperty("line.separator"))
                                        .append("If you continue, you will be logged out of another device.")
                                        .toString())
                                .setCancelable(false)
                                .setPositiveButton(
                                        "Continue",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                // The inputs stay disabled while the update is in
                                                // flight. Each outcome below either leaves the
                                                // screen or re-enables them.
                                                activity.disableInputs();

                                                // This device's loggedInCode from prefs is handed to
                                                // the update of this document in "Teachers".
                                                FirebaseFirestore
                                                        .getInstance()
                                                        .collection("Teachers")
                                                        .document(document.getId())
                                                        .update("loggedInCode",
                                                                activity
                                                                        .preferences
                                                                        .getString(
                                                                                "loggedInCode",
                                                                                ""))
                                                        .addOnSuccessListener(
                                                                new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                                                                    @Override
                                                                    public void onSuccess(Void result) {
                                                                        // Status is read from the snapshot fetched before
                                                                        // the update, not from a fresh read. By this point
                                                                        // the new loggedInCode is already saved on the
                                                                        // document, even when this branch ends with the
                                                                        // suspension message.
                                                                        if (document
                                                                                .getString("status")
                                                                                .equals("active")) {
                                                                            // Writes the same keys as the direct path above, but
                                                                            // only after Firestore confirms the update that
                                                                            // stores this device's code on the document.
                                                                            activity
                                                                                    .preferences
                                                                                    .edit()
                                                                                    .putString(
                                                                                            "emailSaved",
                                                                                            document.getString("email"))
                                                                                    .apply();
                                                                            AppUtils.putString(
                                                                                    activity.preferences,
                                                                                    "member",
                                                                                    "teacher");
                                                                            activity
                                                                                    .preferences
                                                                                    .edit()
                                                                                    .putString(
                                                                                            "mobileNo",
                                                                                            document.getString("mobileNo"))
                                                                                    .apply();
                                                                            AppUtils.putString(
                                                                                    activity.preferences,
                                                                                    "loggedIn",
                                                                                    "yes");
                                                                            activity
                                                                                    .preferences
                                                                                    .edit()
                                                                                    .putString(
                                                                                            "userId",
                                                                                            document.getId())
                                                                                    .apply();
                                                                            activity
                                                                                    .preferences
                                                                                    .edit()
                                                                                    .putString(
                                                                                            "schoolId",
                                                                                            document.getString("schoolId"))
                                                                                    .apply();
                                                                            activity
                                                                                    .preferences
                                                                                    .edit()
                                                                                    .putString(
                                                                                            "userName",
                                                                                            document.getString("name"))
                                                                                    .apply();

                                                                            // Navigation happens only after the update succeeds,
                                                                            // so a teacher who takes over from another device
                                                                            // lands in GroupsCreated with the document already
                                                                            // pointing at this device's code.
                                                                            Intent i = new Intent(
                                                                                    activity,
                                                                                    GroupsCreated.class);

                                                                            activity.startActivity(i);
                                                                            activity.finish();
                                                                        }

                                                                        else {
                                                                            // The suspension is reported after the takeover, and
                                                                            // the form is re-enabled without any session keys
                                                                            // being written.
                                                                            activity.showMessage("Your account has been temporarily suspended.");
                                                                            activity.enableInputs();
                                                                        }
                                                                    }
                                                                })
                                                        .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                                            @Override
                                                            public void onFailure(Exception e) {
                                                                // Nothing is written to prefs when the update fails.
                                                                // The form is re-enabled so the user can press login
                                                                // and see the dialog again.
                                                                activity.showMessage("Please try again.");
                                                                activity.enableInputs();
                                                            }
                                                        });
                                            }
                                        })
                                .setNegativeButton("Cancel", new CancelDialogListener())
                                .show();
                    }
                }
            }

            else {
                // no teacher account for this email yet
                Intent i = new Intent(
                        activity,
                        TeacherLogin2.class);

                // The typed email is passed on as the emailSaved extra. TeacherMemberCreator and
                // TeacherRegistrationHandler read it back from TeacherLogin2's intent and use it
                // as the new member's email and as the emailSaved pref.
                i.putExtra(
                        "emailSaved", activity.email);
                activity.startActivity(i);
                // finish() keeps this login screen off the back stack while TeacherLogin2 collects
                // the registration details.
                activity.finish();
            }
        }

        else {
            // Handles a failed query only; a successful query with no results takes the sign-up
            // branch above.
            activity.showMessage("Please try again.");
            activity.enableInputs();
        }
    }
}
