/*
 * When the group image fails to load, puts a bundled default into groupLogo. The quiz image is
 * used when the intent's tag3 extra is "quiz", and the plain group image otherwise.
 */
package app.members;

import androidx.annotation.NonNull;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;

import com.google.android.gms.tasks.OnFailureListener;

public final class GroupImageDefaultOnFailureListener implements OnFailureListener {

    public final TeacherSingleGroupSubAdmin activity;

    public GroupImageDefaultOnFailureListener(TeacherSingleGroupSubAdmin activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(@NonNull Exception e) {
        // The null check comes first, so a missing tag3 extra selects the plain image instead of
        // throwing; usingDefaultImage is not changed here.
        if(activity.getIntent().getStringExtra("tag3") != null && activity.getIntent().getStringExtra("tag3").equals("quiz")) {
            activity.groupLogo.setImageResource(R.drawable.group_img_quiz);
        } else {
            activity.groupLogo.setImageResource(R.drawable.group_img);
        }
    }
}
