/*
 * Once a group image has been downloaded to a local file, decodes that file and shows it in the
 * given image view. The task snapshot is not read, so path must be the same file the download task
 * wrote to.
 */
package app.groups;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;

public final class GroupImageCallback implements OnSuccessListener<FileDownloadTask.TaskSnapshot> {
  public final String path;
  public final ImageView imageView;

  public GroupImageCallback(String path, ImageView imageView) {
    this.path = path;
    this.imageView = imageView;
  }

  @Override
  public final void onSuccess(FileDownloadTask.TaskSnapshot ignored_result) {
    Bitmap bitmap = BitmapFactory.decodeFile(path);
    imageView.setImageBitmap(bitmap);
  }
}
