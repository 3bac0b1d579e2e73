package app.groups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;
import com.renlatia.fgsonlinec.teacher.TeacherGroupMessagesAdapter;

/**
 * Confirms playing a video stored at Groups/<group id>/<keyPrefix.keySuffix>. adapter.context must
 * be a TeacherGroupMessages, or the cast throws.
 */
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
    builder.setCancelable(false);

    adapter.downloadText = (TextView) view.findViewById(R.id.tvm);
    adapter.downloadText.setVisibility(View.VISIBLE);

    adapter.progressDialog = builder.create();
    adapter.progressDialog.show();

    String str = keyPrefix + "." + keySuffix;
    a5.i_2<Uri> uriTask = q7.c_2.b().d().e("Groups").e(((TeacherGroupMessages)
        adapter.context).getGroupId()).e(str).g();
    // Both outcomes close progressDialog. Success opens the player and failure shows an error.
    uriTask.i(a5.k_2.a, new VideoUriListener(adapter));
    uriTask.f(new VideoErrorListener(adapter));
  }
}
