/*
 * When an upload succeeds, returns the group picture to the bundled default. It deletes the cached
 * grPic_ file, sets groupLogo to the quiz or plain default according to the tag3 extra, sets
 * usingDefaultImage and dismisses the loading dialog.
 */
package app.members;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;

import java.io.File;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

public final class GroupPicResetListener implements OnSuccessListener<UploadTask.TaskSnapshot> {

    public final TeacherSingleGroupSubAdmin activity;

    public GroupPicResetListener(TeacherSingleGroupSubAdmin activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(UploadTask.TaskSnapshot result) {
        String filePath = activity.getFilesPath() + "grPic_" + activity.getIntent().getStringExtra("groupId") + ".png";
        File file = new File(filePath);

        // Removing the cached file keeps it from disagreeing with the default now shown; the
        // delete's result is ignored.
        if(file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }

        // This is the same choice GroupImageDefaultOnFailureListener makes: the quiz image only
        // when tag3 equals "quiz", and a missing tag3 selects the plain one.
        if(activity.getIntent().getStringExtra("tag3") != null && activity.getIntent().getStringExtra("tag3").equals("quiz")) {
            activity.groupLogo.setImageResource(R.drawable.group_img_quiz);
        } else {
            activity.groupLogo.setImageResource(R.drawable.group_img);
        }

        // Among these picture listeners, only this one sets usingDefaultImage to true.
        activity.usingDefaultImage = true;

        activity.loadingDialog.dismiss();
    }
}
