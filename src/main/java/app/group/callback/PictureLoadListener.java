/*
 * After an upload succeeds, shows the locally saved group picture on the group screen, then clears
 * pictureLoading and closes the progress dialog.
 */
package app.group.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

import util.AppUtils;

/**
 * Success callback for a picture upload from grPic_<groupId>.png in the storage dir.
 */
public final class PictureLoadListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    public final TeacherSingleGroup group;

    public PictureLoadListener(TeacherSingleGroup group) {
        this.group = group;
    }

    @Override
    public final void onSuccess(UploadTask.TaskSnapshot result) {
        // The file name is appended directly to the app data path; for example, groupId g1 gives
        // grPic_g1.png.
        String path = group.getAppDataPath() + "grPic_" + group
                .getIntent().getStringExtra("groupId") + ".png";
        // If the local copy is missing, the current image is kept; the flag and dialog are still
        // reset below.
        if (AppUtils.fileExists(path)) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            group.groupImage.setImageBitmap(bitmap);
        }
        group.pictureLoading = false;
        group.progressDialog.dismiss();
    }
}
