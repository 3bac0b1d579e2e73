package app.groups;

import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;

/**
 * On failure, only the sending dialog is closed; the reply state is kept.
 */
public final class MessagesDismissFailureListener implements a5.e_2
{
	public final TeacherGroupMessages activity;
	
	public MessagesDismissFailureListener(TeacherGroupMessages activity)
	{
		this.activity = activity;
	}
	
	
	@Override public final void d(Exception e)
	{
		activity.sendingDialog.dismiss();
	}
}
