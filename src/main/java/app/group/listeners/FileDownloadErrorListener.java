/*
 * Failure callback for a file download from the group messages adapter: it hides the adapter's
 * progress dialog and shows a cancelable alert naming the error and the file.
 */
package app.group.listeners;

import android.app.AlertDialog;

import com.renlatia.fgsonlinec.student.StudentGroupMessagesAdapter;
import com.google.android.gms.tasks.OnFailureListener;

public final class FileDownloadErrorListener implements OnFailureListener
{

    public final String fileName;

    public final StudentGroupMessagesAdapter adapter;

    @Override
    public final void onFailure(Exception e)
    {
        adapter.progressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        // The exception text follows the fixed sentence with no space between them, then two
        // spaces and the file name.
        builder.setMessage(new StringBuilder("Unable to download file. Please try again.").append(e.toString()).append("  ").append(fileName).toString()).setCancelable(true).setPositiveButton("Ok", new DismissErrorListener());
        builder.show();
    }

    public FileDownloadErrorListener(StudentGroupMessagesAdapter adapter, String fileName)
    {
        this.adapter = adapter;
        this.fileName = fileName;
    }
}
