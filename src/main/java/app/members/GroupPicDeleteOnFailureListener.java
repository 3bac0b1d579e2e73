/*
 * Handles a failed group picture operation. It deletes the locally cached copy at filesPath +
 * "grPic_" + groupId + ".png" if that file exists, clears usingDefaultImage and dismisses the
 * activity's loading dialog.
 */
package app.members;

import androidx.annotation.NonNull;

import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;

import java.io.File;

import com.google.android.gms.tasks.OnFailureListener;

public final class GroupPicDeleteOnFailureListener implements OnFailureListener {

    public final TeacherSingleGroupSubAdmin activity;

    public GroupPicDeleteOnFailureListener(TeacherSingleGroupSubAdmin activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(@NonNull Exception e) {
        // This is the same path that GroupPicLoadedListener and GroupPicResetListener build, so
        // all three act on one cached file.
        String filePath = activity.getFilesPath() + "grPic_" + activity.getIntent().getStringExtra("groupId") + ".png";
        File file = new File(filePath);

        // The existence check skips the delete when nothing is cached, and the delete's result is
        // ignored.
        if(file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }

        activity.usingDefaultImage = false;

        activity.loadingDialog.dismiss();
    }
}
