/*
 * On confirmation, replaces the confirm dialog with a non-cancelable loading dialog and hands a
 * file key to the adapter's downloadAndOpen. The loading dialog and its text view are stored on
 * the adapter as progressDialog and downloadText, so any code holding the adapter can update the
 * text and close the dialog.
 */
package app.groups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.TeacherGroupMessagesAdapter;

import util.AppUtils;

public final class GroupActionConfirmListener implements DialogInterface.OnClickListener {
  public final TeacherGroupMessagesAdapter adapter;
  public final String keyPrefix;
  public final String keySuffix;

  public GroupActionConfirmListener(final TeacherGroupMessagesAdapter adapter, final String keyPrefix,
                             final String keySuffix) {
    this.adapter = adapter;
    this.keyPrefix = keyPrefix;
    this.keySuffix = keySuffix;
  }

  @Override
  public final void onClick(DialogInterface dialog, int ignored_which) {
    // The confirm dialog is closed first so it does not stay under the loading dialog.
    dialog.dismiss();

    AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.WrapContentDialog);
    LayoutInflater inflater = (LayoutInflater) adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.loading_layout, null);
    builder.setView(view);
    builder.setCancelable(false);

    adapter.downloadText = view.findViewById(R.id.tvm);
    adapter.downloadText.setVisibility(View.VISIBLE);

    adapter.progressDialog = builder.create();
    adapter.progressDialog.show();
    // The key is keyPrefix, a dot, then keySuffix; for example "photo" and "jpg" give "photo.jpg".
    // The suffix is also passed on its own as the second argument.
    adapter.downloadAndOpen(AppUtils.newBuilder(keyPrefix).append(".").append(keySuffix).toString(), keySuffix);
  }
}
