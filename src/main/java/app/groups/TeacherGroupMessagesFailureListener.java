package app.groups;

import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Undoes reply mode on failure so the next message is not sent as a reply.
 */
public final class TeacherGroupMessagesFailureListener implements OnFailureListener
{
    public final TeacherGroupMessages activity;
    
    
    public TeacherGroupMessagesFailureListener(TeacherGroupMessages activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public final void onFailure(Exception e)
    {
        if (activity.replyMode)
        {
            activity.replyText.setText("");
            activity.messageInput.setBackgroundResource(R.drawable.et_bg_typing);
            activity.replyLayout.setVisibility(View.GONE);
            activity.replyMode = false;
        }
        
        // Both dialogs are closed whether or not reply mode was on.
        activity.fileUploadDialog.dismiss();
        activity.sendingDialog.dismiss();
    }
}
