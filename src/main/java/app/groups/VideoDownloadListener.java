/*
 * After confirmation, swaps the dialog for a non-cancelable loading dialog stored on the adapter.
 * It then asks Firebase Storage for the download URL of Groups/<group id>/<keyPrefix>.<keySuffix>.
 * VideoUriListener receives the URL, closes the loader and opens the player; VideoErrorListener
 * closes the loader and shows an alert. Both of them rely on the adapter.progressDialog set here.
 */
package app.groups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;
import com.renlatia.fgsonlinec.teacher.TeacherGroupMessagesAdapter;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.storage.FirebaseStorage;

public final class VideoDownloadListener implements DialogInterface.OnClickListener {
  public final TeacherGroupMessagesAdapter adapter;
  public final String keyPrefix;
  public final String keySuffix;

  public VideoDownloadListener(final TeacherGroupMessagesAdapter adapter, final String keyPrefix,
                               final String keySuffix) {
    this.adapter = adapter;
    this.keyPrefix = keyPrefix;
    this.keySuffix = keySuffix;
  }

  @Override
  public final void onClick(DialogInterface dialog, int ignored_which) {
    dialog.dismiss();

    AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style
        .WrapContentDialog);
    LayoutInflater inflater = (LayoutInflater) adapter.context.getSystemService(Context
        .LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.loading_layout, null);
    builder.setView(view);
    // Non-cancelable, so the loader stays until one of the two listeners dismisses it.
    builder.setCancelable(false);

    adapter.downloadText = view.findViewById(R.id.tvm);
    // The loader's text is made visible here, unlike the delete flow, which hides it.
    adapter.downloadText.setVisibility(View.VISIBLE);

    adapter.progressDialog = builder.create();
    adapter.progressDialog.show();

    // For example, "lesson" and "mp4" name the file "lesson.mp4" inside the group's folder.
    String fileName = keyPrefix + "." + keySuffix;
    // adapter.context must be a TeacherGroupMessages activity because the group id is read from
    // it; any other context fails the cast.
    Task<Uri> uriTask = FirebaseStorage.getInstance().getReference().child("Groups").child(((TeacherGroupMessages)
        adapter.context).getGroupId()).child(fileName).getDownloadUrl();
    // The success listener runs on the main thread because it dismisses a dialog and starts an
    // activity.
    uriTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new VideoUriListener(adapter));
    uriTask.addOnFailureListener(new VideoErrorListener(adapter));
  }
}
