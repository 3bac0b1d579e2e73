/*
 * Reports a failed file download with an alert shown on the adapter's context. The message is the
 * fixed retry text followed directly by the exception's string form, two spaces and the file name.
 * The Ok button only closes the dialog.
 */
package app.quiz.callbacks;

import com.google.android.gms.tasks.OnFailureListener;

import util.AppUtils;

import android.app.AlertDialog;

import com.renlatia.fgsonlinec.student.quiz_group.StudentQuizGroupAdapter;

public final class DownloadFailureListener implements OnFailureListener {
    public final StudentQuizGroupAdapter adapter;
    public final String fileName;
    public DownloadFailureListener(StudentQuizGroupAdapter adapter, String fileName) {
        this.adapter = adapter;
        this.fileName = fileName;
    }

    @Override
    public final void onFailure(Exception exception) {
        new AlertDialog.Builder(adapter.context)
                .setMessage(AppUtils.newBuilder("Unable to download file. Please try again.")
                        .append(exception.toString())
                        .append("  ")
                        .append(fileName)
                        .toString())
                .setCancelable(true)
                .setPositiveButton("Ok", new DismissClickListener())
                .show();
    }
}
