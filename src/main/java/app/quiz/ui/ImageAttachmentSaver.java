/*
 * Runs after a storage file download succeeds. It copies the local file at path into public
 * storage and then shows a preview in imageView. On Android major version 10 and above the copy
 * goes through the adapter's saveToDownloads, with a MIME type chosen from mimeType and the file
 * name's extension. Below that version it writes directly into a HelloTeacher folder under the
 * public Documents directory. The preview path is built from the adapter's base path, the group id
 * and the file name, not from the saved copy.
 */
package app.quiz.ui;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnSuccessListener;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;
import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroupAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import streams.StreamUtils;

import com.google.firebase.storage.FileDownloadTask;

public final class ImageAttachmentSaver implements OnSuccessListener<FileDownloadTask.TaskSnapshot> {

    @Override
    public final void onSuccess(final FileDownloadTask.TaskSnapshot result) {
        // The major version is the text before the first dot of the release string. For example,
        // "11.0" gives 11 and "9" gives 9; a string without a leading number makes parseInt throw
        // NumberFormatException.
        if (Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]) >= 10) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(path);
                // mimeType is set to "png" in the constructor, so only the png branch can run.
                // Each extension test inside it is independent, so a name matching none of them
                // saves nothing.
                if (mimeType.contains("pdf")) {
                    adapter.saveToDownloads(adapter.context, fileInputStream, "files/pdf", fileName);
                } else if (mimeType.contains("png")) {
                    if (fileName.contains(".png")) { adapter.saveToDownloads(adapter.context, fileInputStream, "image/png", fileName); }
                    if (fileName.contains(".jpeg")) { adapter.saveToDownloads(adapter.context, fileInputStream, "image/jpeg", fileName); }
                    if (fileName.contains(".jpg")) { adapter.saveToDownloads(adapter.context, fileInputStream, "image/jpg", fileName); }
                    if (fileName.contains(".bmp")) { adapter.saveToDownloads(adapter.context, fileInputStream, "image/bmp", fileName); }
                } else if (mimeType.contains("mp4")) {
                    adapter.saveToDownloads(adapter.context, fileInputStream, "video/mp4", fileName);
                }
            } catch (IOException e) {
                // A failed copy is only logged; the preview below is still set.
                e.printStackTrace();

            }
        } else {
            // The Documents directory and its HelloTeacher subfolder are created when absent, so
            // that the output stream below can open its target.
            File imagesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            if (!imagesFolder.exists()) {
                imagesFolder.mkdirs();
            }
            File helloTeacher = new File(imagesFolder.toString() + "/HelloTeacher");
            if (!helloTeacher.exists()) {
                helloTeacher.mkdirs();
            }
            String toSaved = imagesFolder.getPath() + "/" + "HelloTeacher" + "/" + fileName;
            // Both streams close when the try block ends, and passing false to FileOutputStream
            // overwrites any existing file with the same name.
            try (FileInputStream fileInputStream = new FileInputStream(new File(path));
                 FileOutputStream fileOutputStream = new FileOutputStream(toSaved,false)) {
                StreamUtils.copy(fileInputStream, fileOutputStream);
            } catch (final FileNotFoundException e2) {
                e2.printStackTrace();
            } catch (final IOException ex) {
                ex.printStackTrace();
            }
        }
        // For example, base path B, group id G and file name f.png give the preview file
        // "BG_f.png".
        final StringBuilder sb = new StringBuilder();
        sb.append(this.adapter.getBasePath());
        sb.append(((TeacherQuizGroup) this.adapter.context).getGroupId());
        sb.append("_");
        sb.append(this.fileName);
        imageView.setImageURI(Uri.fromFile(new File(sb.toString())));
    }

    public ImageAttachmentSaver(final TeacherQuizGroupAdapter adapter, final String path, final String fileName, final ImageView imageView) {
        super();
        this.adapter = adapter;
        this.path = path;
        this.fileName = fileName;
        this.mimeType = "png";
        this.imageView = imageView;
    }

    public final String fileName;
    public final String mimeType;
    public final String path;
    public final ImageView imageView;
    public final TeacherQuizGroupAdapter adapter;
}
