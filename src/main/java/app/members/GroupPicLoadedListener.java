/*
 * When a group picture upload succeeds, shows the locally saved copy in groupLogo, clears
 * usingDefaultImage and dismisses the loading dialog.
 */
package app.members;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import util.AppUtils;

import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

public final class GroupPicLoadedListener implements OnSuccessListener<UploadTask.TaskSnapshot> {

    public final TeacherSingleGroupSubAdmin activity;

    public GroupPicLoadedListener(TeacherSingleGroupSubAdmin activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(UploadTask.TaskSnapshot result) {
        // The path joins filesPath, the "grPic_" prefix, the intent's groupId and ".png"; for
        // example, group g1 gives <filesPath>grPic_g1.png.
        String filePath = activity.getFilesPath() + "grPic_" + activity.getIntent().getStringExtra("groupId") + ".png";

        // The logo is replaced only when the cached file exists. Otherwise the current image
        // stays, but usingDefaultImage is still cleared.
        if(AppUtils.fileExists(filePath)) {
            Bitmap groupPic = BitmapFactory.decodeFile(filePath);
            activity.groupLogo.setImageBitmap(groupPic);
        }

        activity.usingDefaultImage = false;

        activity.loadingDialog.dismiss();
    }
}
