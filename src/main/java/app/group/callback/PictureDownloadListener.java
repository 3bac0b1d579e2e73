/*
 * Success callback for a Storage file download to path: it decodes the downloaded file into the
 * group screen's image and clears pictureLoading.
 */
package app.group.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

public final class PictureDownloadListener implements OnSuccessListener<FileDownloadTask.TaskSnapshot> {
    public final TeacherSingleGroup group;
    public final String path;

    public PictureDownloadListener(TeacherSingleGroup group, String path) {
        this.group = group;
        this.path = path;
    }

    @Override
    public final void onSuccess(FileDownloadTask.TaskSnapshot result) {
        // decodeFile returns null for a missing or undecodable file, and the image view then shows
        // nothing.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        group.groupImage.setImageBitmap(bitmap);
        group.pictureLoading = false;
    }
}
