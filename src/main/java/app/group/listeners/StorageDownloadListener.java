/*
 * Failure path of a video download on the student messages adapter, which must already be showing
 * its progress dialog.
 */
package app.group.listeners;

import android.app.AlertDialog;

import com.renlatia.fgsonlinec.student.StudentGroupMessagesAdapter;
import com.google.android.gms.tasks.OnFailureListener;

import util.AppUtils;

/**
 * Closes the progress dialog before showing the error. Every failure gets the same message.
 */
public final class StorageDownloadListener implements OnFailureListener {
    public final StudentGroupMessagesAdapter adapter;

    @Override
    public final void onFailure(Exception exception) {
        adapter.progressDialog.dismiss();
        // Passing false keeps the error open until Ok is pressed.
        AppUtils.showAlert(new AlertDialog.Builder(adapter.context), "Unable to play video. Please try again.", false, "Ok", null);
    }

    public StorageDownloadListener(StudentGroupMessagesAdapter adapter) {
        this.adapter = adapter;
    }
}
