package app.group.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

/**
 * Success callback that shows the image at path; unlike the other picture callbacks it leaves the
 * progress dialog open.
 */
public final class PictureDownloadListener implements a5.f_2 {
    public final TeacherSingleGroup group;
    public final String path;

    public PictureDownloadListener(TeacherSingleGroup group, String path) {
        this.group = group;
        this.path = path;
    }

    @Override
    public final void c(Object o) {
        q7.b_2.a_2 result = (q7.b_2.a_2) o;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        group.imageView.setImageBitmap(bitmap);
        group.pictureLoading = false;
    }
}
