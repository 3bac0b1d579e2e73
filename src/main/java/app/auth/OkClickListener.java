/*
 * Dialog button handler that closes the dialog and then sends the app to its home screen through
 * the launch activity.
 */
package app.auth;

import android.content.DialogInterface;

import com.renlatia.fgsonlinec.OnLaunch;

public final class OkClickListener implements DialogInterface.OnClickListener {
    public final OnLaunch launch;

    public OkClickListener(OnLaunch launch) {
        this.launch = launch;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        launch.goToHomeScreen();
    }
}
