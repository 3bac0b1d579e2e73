/*
 * Handles a failed file upload by closing the activity's sending dialog and showing an alert that
 * the file was not uploaded; the exception itself is not read or shown.
 */
package app.groups;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;
import com.google.android.gms.tasks.OnFailureListener;

public final class FileUploadFailureListener implements OnFailureListener
{
    public final TeacherGroupMessages activity;
    
    
    public FileUploadFailureListener(TeacherGroupMessages activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public final void onFailure(Exception e)
    {
        // The sending dialog is closed before the alert opens, so it does not stay on screen
        // behind it.
        activity.sendingDialog.dismiss();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        
        builder.setMessage("Files was not uploaded.")
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int id)
                    {
                    }
                })
                .show();
    }
}
