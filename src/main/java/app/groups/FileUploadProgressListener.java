/*
 * Each time the storage upload reports progress, the activity's sending text is updated with the
 * share uploaded as a whole percentage.
 */
package app.groups;

import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;

public final class FileUploadProgressListener implements OnProgressListener<UploadTask.TaskSnapshot>
{
    public final TeacherGroupMessages activity;
    
    
    public FileUploadProgressListener(TeacherGroupMessages activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public final void onProgress(UploadTask.TaskSnapshot snapshot)
    {
        // Bytes sent over total bytes, scaled to 100 and truncated by the int cast: 512 of 2048
        // bytes shows "25% uploaded".
        double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
        activity.sendingText.setText((int) progress + "% uploaded");
    }
}
