/*
 * Success callback for a group picture download: once the file is saved at path, it decodes the
 * file and shows it in the given ImageView.
 */
package app.group.listeners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;

public final class ImageLoadListener implements OnSuccessListener<FileDownloadTask.TaskSnapshot>
{

    public final String path;

    public final ImageView imageView;


    @Override
    public final void onSuccess(FileDownloadTask.TaskSnapshot snapshot) {
        // decodeFile returns null for a missing or unreadable file, and a null bitmap clears the
        // view.
        Bitmap bitmap = BitmapFactory.decodeFile(this.path);
        imageView.setImageBitmap(bitmap);
    }

    public ImageLoadListener(String path, ImageView imageView) {
        super();
        this.path = path;
        this.imageView = imageView;
    }
}
