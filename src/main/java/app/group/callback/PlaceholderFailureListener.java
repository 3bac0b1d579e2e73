/*
 * Failure callback that shows a placeholder group image, using the quiz drawable when the tag3
 * extra is "quiz" and the standard one otherwise.
 */
package app.group.callback;

import com.google.android.gms.tasks.OnFailureListener;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

public final class PlaceholderFailureListener implements OnFailureListener {
    public final TeacherSingleGroup group;

    public PlaceholderFailureListener(TeacherSingleGroup group) {
        this.group = group;
    }

    @Override
    public final void onFailure(Exception e) {
        // Same choice as in PictureResetListener; tag3 is the groupType extra that
        // InviteSentListener sets. Neither pictureLoading nor the progress dialog is touched here.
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
    }
}
