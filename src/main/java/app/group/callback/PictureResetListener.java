/*
 * Upload success callback that returns the group picture to its default. It deletes the cached
 * local copy, shows the quiz or standard placeholder drawable chosen from the tag3 extra, sets
 * pictureLoading to true and closes the progress dialog.
 */
package app.group.callback;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

import java.io.File;

public final class PictureResetListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    public final TeacherSingleGroup group;

    public PictureResetListener(TeacherSingleGroup group) {
        this.group = group;
    }

    @Override
    public final void onSuccess(UploadTask.TaskSnapshot result) {
        // Delete the saved copy if it exists
        String path = group.getAppDataPath() + "grPic_" +
                group.getIntent().getStringExtra("groupId") + ".png";
        // With the cached copy removed, a later existence check on this path, such as the one in
        // PictureLoadListener, finds nothing.
        File file2 = new File(path);
        if (file2.exists()) {
            file2.delete();
        }

        // The null check comes before equals; a missing tag3, or any value other than "quiz",
        // gives group_img.
        if (group.getIntent().
                getStringExtra("tag3") != null) {
            if (group.getIntent().
                    getStringExtra("tag3")
                    .equals("quiz")) {
                group.groupImage.setImageResource(
                        R.drawable.group_img_quiz);
            } else {
                group.groupImage.setImageResource(
                        R.drawable.group_img);
            }
        } else {
            group.groupImage.setImageResource(
                    R.drawable.group_img);
        }

        group.pictureLoading = true;
        group.progressDialog.dismiss();
    }
}
