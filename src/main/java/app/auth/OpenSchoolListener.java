/*
 * Dialog button listener that closes the dialog and starts the AddSchool activity. It launches
 * from the activity held by the LoginEmailCheckCallback that created it.
 */
package app.auth;

import android.content.DialogInterface;
import android.content.Intent;

import com.renlatia.fgsonlinec.AddSchool;

public final class OpenSchoolListener implements DialogInterface.OnClickListener {
    public final LoginEmailCheckCallback parent;

    public OpenSchoolListener(LoginEmailCheckCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent schoolIntent = new Intent(parent.activity, AddSchool.class);
        parent.activity.startActivity(schoolIntent);
    }
}
