package app.groups;

import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;

/**
 * Undoes reply mode on failure so the next message is not sent as a reply.
 */
public final class TeacherGroupMessagesFailureListener implements a5.e_2
{
    public final TeacherGroupMessages activity;
    
    
    public TeacherGroupMessagesFailureListener(TeacherGroupMessages activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public final void d(Exception e)
    {
        TeacherGroupMessages activity = this.activity;
        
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
