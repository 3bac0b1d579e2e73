/*
 * When getting the video's download URL fails, closes the loading dialog kept on the adapter and
 * shows an alert saying the video could not be played.
 */
package app.groups;

import android.app.AlertDialog;

import com.renlatia.fgsonlinec.teacher.TeacherGroupMessagesAdapter;
import com.google.android.gms.tasks.OnFailureListener;

import util.AppUtils;

public final class VideoErrorListener implements OnFailureListener {
  public final TeacherGroupMessagesAdapter adapter;

public VideoErrorListener(final TeacherGroupMessagesAdapter adapter) {
  this.adapter = adapter;
}

  @Override
  public final void onFailure(final Exception ignored_e) {
    adapter.progressDialog.dismiss();
    AppUtils.showAlert(new AlertDialog.Builder(adapter.context), "Unable to play video. Please try again.", false, "Ok", null);
  }
}
