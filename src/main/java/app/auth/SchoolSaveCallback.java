/*
 * Handles the result of saving the school details, re-enabling the AddSchool inputs in both cases.
 * On success it shows a confirmation dialog that cannot be cancelled; its Ok button closes the
 * screen. On failure it shows a retry alert.
 */
package app.auth;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renlatia.fgsonlinec.AddSchool;

public final class SchoolSaveCallback implements com.google.android.gms.tasks.OnCompleteListener<Void> {
    public final AddSchool school;

    public SchoolSaveCallback(AddSchool school) {
        this.school = school;
    }

    @Override
    public final void onComplete(com.google.android.gms.tasks.Task<Void> task) {
        if (task.isSuccessful()) {
            school.enableInputs();
            new AlertDialog.Builder(school)
                    .setTitle("Confirmation")
                    .setMessage("Your school details has been saved. We will contact you within 48 hours on the entered mobile number.")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // finish() closes the AddSchool activity once the confirmation has
                            // been acknowledged.
                            school.finish();
                        }
                    }).show();
        } else {
            school.enableInputs();
            school.showAlert("Please try again.");
        }
    }
}
