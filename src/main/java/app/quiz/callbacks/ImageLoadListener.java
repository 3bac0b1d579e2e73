/*
 * After a file download succeeds, loads the saved image into the given view from local storage.
 * The path is the adapter's image directory, the group id, an underscore and the file name, so
 * group "g1" and file "pic.png" read "<dir>g1_pic.png"; it must match the name the file was saved
 * under.
 */
package app.quiz.callbacks;

import android.net.Uri;
import android.widget.ImageView;

import com.renlatia.fgsonlinec.student.quiz_group.StudentQuizGroup;
import com.renlatia.fgsonlinec.student.quiz_group.StudentQuizGroupAdapter;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;

import java.io.File;

public final class ImageLoadListener implements OnSuccessListener<FileDownloadTask.TaskSnapshot> {
    public final StudentQuizGroupAdapter adapter;
    public final String fileName;
    public final ImageView imageView;

    public ImageLoadListener(StudentQuizGroupAdapter adapter, String fileName, ImageView imageView) {
        this.adapter = adapter;
        this.fileName = fileName;
        this.imageView = imageView;
    }

    // Shows the downloaded image from the local image directory
    @Override
    public final void onSuccess(FileDownloadTask.TaskSnapshot result) {
        // The adapter's context is cast to StudentQuizGroup, so any other context throws
        // ClassCastException.
        String path = adapter.getImageDirectory() + ((StudentQuizGroup) adapter.context).getGroupId() + "_" + fileName;
        imageView.setImageURI(Uri.fromFile(new File(path)));
    }
}
