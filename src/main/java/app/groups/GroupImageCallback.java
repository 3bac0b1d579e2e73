package app.groups;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Runs after the download finishes. It decodes the written file and shows it; a null decode clears
 * the view.
 */
public final class GroupImageCallback implements a5.f_2<q7.b_2.a_2> {
  public final String path;
  public final ImageView imageView;

  public GroupImageCallback(String path, ImageView imageView) {
    this.path = path;
    this.imageView = imageView;
  }

  @Override
  public final void c(q7.b_2.a_2 ignored_result) {
    Bitmap myBitmap = BitmapFactory.decodeFile(path);
    imageView.setImageBitmap(myBitmap);
  }
}
