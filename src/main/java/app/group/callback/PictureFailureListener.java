package app.group.callback;

import com.google.android.gms.tasks.OnFailureListener;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

import java.io.File;

/**
 * Failure callback for a picture upload; the file at the cached path is removed so a later
 * existence check on it finds nothing.
 */
public final class PictureFailureListener implements OnFailureListener {
    public final TeacherSingleGroup group;

    public PictureFailureListener(TeacherSingleGroup group) {
        this.group = group;
    }

    @Override
    public final void onFailure(Exception e) {
        // Delete the saved copy if it exists
        String path = group.getAppDataPath() + "grPic_" +
                group.getIntent().getStringExtra("groupId") + ".png";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        group.pictureLoading = false;
        group.progressDialog.dismiss();
    }
}
