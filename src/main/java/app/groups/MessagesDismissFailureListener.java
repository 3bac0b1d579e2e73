/*
 * On a failed task, closes the TeacherGroupMessages sending dialog and does nothing else; the
 * exception is dropped and no message is shown.
 */
package app.groups;

import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;
import com.google.android.gms.tasks.OnFailureListener;

public final class MessagesDismissFailureListener implements OnFailureListener
{
	public final TeacherGroupMessages activity;
	
	public MessagesDismissFailureListener(TeacherGroupMessages activity)
	{
		this.activity = activity;
	}
	
	
	@Override public final void onFailure(Exception e)
	{
		activity.sendingDialog.dismiss();
	}
}
