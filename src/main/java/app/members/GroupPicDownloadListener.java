/*
 * When a group picture download succeeds, decodes the downloaded file at picturePath into
 * groupLogo and clears usingDefaultImage.
 */
package app.members;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;

public final class GroupPicDownloadListener implements OnSuccessListener<FileDownloadTask.TaskSnapshot> {

    /**
     * The local file the download was written to; it is read back only after success.
     */
    public final String picturePath;
    public final TeacherSingleGroupSubAdmin activity;

    public GroupPicDownloadListener(TeacherSingleGroupSubAdmin activity, String picturePath) {
        this.activity = activity;
        this.picturePath = picturePath;
    }

    @Override
    public final void onSuccess(FileDownloadTask.TaskSnapshot result) {
        // decodeFile returns null if the file cannot be decoded, and setImageBitmap(null) then
        // leaves the logo empty.
        Bitmap newGroupPic = BitmapFactory.decodeFile(picturePath);
        activity.groupLogo.setImageBitmap(newGroupPic);

        activity.usingDefaultImage = false;
    }
}
