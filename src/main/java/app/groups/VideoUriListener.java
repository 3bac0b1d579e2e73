/*
 * Given the video's download URL, closes the loading dialog and opens FullScreenVideo. The URL
 * string goes in the "imageUri" extra and "urlBased" in the "position" extra.
 */
package app.groups;

import android.content.Intent;
import android.net.Uri;

import com.renlatia.fgsonlinec.FullScreenVideo;
import com.renlatia.fgsonlinec.teacher.TeacherGroupMessagesAdapter;
import com.google.android.gms.tasks.OnSuccessListener;

public final class VideoUriListener implements OnSuccessListener<Uri> {
  public final TeacherGroupMessagesAdapter adapter;

public VideoUriListener(final TeacherGroupMessagesAdapter adapter) {
  this.adapter = adapter;
}

  @Override
  public final void onSuccess(Uri uri) {

    String fileURL = uri.toString();
    // The loader is dismissed before the player starts, so it does not stay on screen behind the
    // video.
    adapter.progressDialog.dismiss();
    Intent i = new Intent(adapter.context, FullScreenVideo.class);
    i.putExtra("imageUri", fileURL);
    i.putExtra("position", "urlBased");
    adapter.context.startActivity(i);
  }
}
