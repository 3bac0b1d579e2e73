/*
 * Runs after a file upload to storage succeeds and sends a group notification that names the file
 * after the prefix "(File) ". The upload snapshot itself is not read.
 */
package app.groups;

import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

import util.AppUtils;

public final class FileNameMessageListener implements OnSuccessListener<UploadTask.TaskSnapshot>
{
    public final TeacherGroupMessages activity;
    public final String fileName;
    
    
    public FileNameMessageListener(TeacherGroupMessages activity, String fileName)
    {
        this.activity = activity;
        this.fileName = fileName;
    }
    
    
    @Override
    public final void onSuccess(UploadTask.TaskSnapshot ignoredSnapshot)
    {
        String message;
        
        // Names over 32 characters are cut to their first 30. A 40-character name sends "(File) "
        // plus 30 characters, while a 32-character name is sent whole.
        if (this.fileName.length() > 32)
        {
            message = AppUtils.newBuilder("(File) ").append(this.fileName.substring(0, 30)).toString();
        }
        else
        {
            message = AppUtils.newBuilder("(File) ").append(this.fileName).toString();
        }
        
        activity.sendGroupNotification(message);
    }
}
