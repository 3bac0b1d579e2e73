/*
 * Success callback for a group file download: it hides the adapter's progress dialog and opens a
 * full-screen viewer on the downloaded copy, choosing the viewer from the file's extension.
 */
package app.group.listeners;

import android.content.Intent;

import com.renlatia.fgsonlinec.FullScreenImage;
import com.renlatia.fgsonlinec.FullScreenPDF;
import com.renlatia.fgsonlinec.FullScreenVideo;
import com.renlatia.fgsonlinec.student.StudentGroupMessages;
import com.renlatia.fgsonlinec.student.StudentGroupMessagesAdapter;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;

public final class FileOpenListener implements OnSuccessListener<FileDownloadTask.TaskSnapshot>
{
    public final String extension;
    public final String name;
    public final StudentGroupMessagesAdapter adapter;

    @Override
    public final void onSuccess(FileDownloadTask.TaskSnapshot snapshot)
    {
        // The local copy is found at storage path + group id + '_' + name; the cast requires the
        // adapter's context to be the group messages screen, or a ClassCastException ends the
        // callback.
        String filePath = this.adapter.getStoragePath() + ((StudentGroupMessages) this.adapter.context).getGroupId() + '_' + this.name;
        this.adapter.progressDialog.dismiss();
        Intent intent;
        // The match is exact and case-sensitive: only "png" and "pdf" get their own viewers, so
        // "PNG", "jpg" or any other extension opens the video viewer.
        if (this.extension.equals("png")) {
            intent = new Intent(this.adapter.context, FullScreenImage.class);

        }
        else if(this.extension.equals("pdf")){
            intent = new Intent(this.adapter.context, FullScreenPDF.class);
        }
        else {
            intent = new Intent(this.adapter.context, FullScreenVideo.class);
        }
        intent.putExtra("imageUri", filePath);
        intent.putExtra("position", "2");
        this.adapter.context.startActivity(intent);
    }

    public FileOpenListener(StudentGroupMessagesAdapter adapter, String name, String extension) {
        super();
        this.adapter = adapter;
        this.name = name;
        this.extension = extension;

    }

}
