package app.group.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

import util.AppUtils;

/**
 * Success callback for a picture fetch into grPic_<groupId>.png in the storage dir.
 */
public final class PictureLoadListener implements a5.f_2 {
    public final TeacherSingleGroup group;

    public PictureLoadListener(TeacherSingleGroup group) {
        this.group = group;
    }

    @Override
    public final void c(Object o) {
        q7.u_2.b_2 result = (q7.u_2.b_2) o;
        String path = group.getStorageDir() + "grPic_" + group
                .getIntent().getStringExtra("groupId") + ".png";
        // The file is decoded only if present; either way loading ends and the dialog closes.
        if (AppUtils.fileExists(path)) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            group.imageView.setImageBitmap(bitmap);
        }
        group.pictureLoading = false;
        group.progressDialog.dismiss();
    }
}
