/*
 * Puts the group-code area of TeacherSingleGroupSubAdmin back into a retry state when loading the
 * codes fails. Both loaders and both edit buttons are hidden, both copy buttons show a refresh
 * icon, and an alert asks the user to try again.
 */
package app.members;

import android.app.AlertDialog;
import android.view.View;

import androidx.annotation.NonNull;

import util.AppUtils;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;

import com.google.android.gms.tasks.OnFailureListener;

public final class GroupCodeLoadFailureListener implements OnFailureListener {

    public final TeacherSingleGroupSubAdmin activity;

    public GroupCodeLoadFailureListener(TeacherSingleGroupSubAdmin activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(@NonNull Exception e) {
        activity.codeLoader.setVisibility(View.GONE);
        activity.copyCodeButton.setVisibility(View.VISIBLE);
        // Only the image changes here; readOnlyAction and readWriteAction keep their earlier
        // values, unlike the success paths, which set both to "copy".
        activity.copyCodeButton.setImageResource(R.drawable.refresh_icon_blue);
        activity.editCodeButton.setVisibility(View.GONE);

        activity.codeLoaderRw.setVisibility(View.GONE);
        activity.copyCodeRwButton.setVisibility(View.VISIBLE);
        activity.copyCodeRwButton.setImageResource(R.drawable.refresh_icon_blue);
        activity.editCodeRwButton.setVisibility(View.GONE);

        AppUtils.showAlert(new AlertDialog.Builder(activity), "Unable to load group codes. Please try again.", false,
                "Ok", null);
    }
}
