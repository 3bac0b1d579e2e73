package app.members;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.AppUtils;

import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;

import a5.OnSuccessListener;
import q7.u_2;

public final class GroupPicLoadedListener implements OnSuccessListener {

    public final TeacherSingleGroupSubAdmin activity;

    public GroupPicLoadedListener(TeacherSingleGroupSubAdmin activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object _result) {
        u_2.b_2 result = (u_2.b_2) _result;

        // Reads the picture back from the same local path the other group-picture listeners use.
        // If the file is missing the current logo stays, but usingDefaultImage is still cleared.
        String filePath = activity.getFilesPath() + "grPic_" + activity.getIntent().getStringExtra("groupId") + ".png";

        if(AppUtils.fileExists(filePath)) {
            Bitmap groupPic = BitmapFactory.decodeFile(filePath);
            activity.groupLogo.setImageBitmap(groupPic);
        }

        activity.usingDefaultImage = false;

        activity.loadingDialog.dismiss();
    }
}
