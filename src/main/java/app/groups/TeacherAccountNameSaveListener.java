/*
 * Handles the result of saving the teacher's new name. On success it stores the name in
 * preferences under "userName", closes the edit dialog and goes back; on failure it shows a retry
 * message.
 */
package app.groups;

import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.renlatia.fgsonlinec.teacher.TeacherAccount;

public final class TeacherAccountNameSaveListener implements OnCompleteListener<Void>
{
	public final TeacherAccount account;
	public final SharedPreferences preferences;
	public final String name;
	
	public TeacherAccountNameSaveListener(TeacherAccount account, SharedPreferences preferences, String name)
	{
		this.account = account;
		this.preferences = preferences;
		this.name = name;
	}
	
	
	@Override public final void onComplete(Task<Void> task)
	{
		if (task.isSuccessful())
		{
			// The preference changes only after the server write succeeds, so a failed save leaves
			// the locally stored name as it was.
			preferences.edit().putString("userName", name).apply();
			
			account.hideLoading();
			
			account.editDialog.dismiss();
			
			account.onBackPressed();
		}
		else
		{
			account.hideLoading();
			account.errorText.setVisibility(View.VISIBLE);
			account.errorText.setText("Please try again");
		}
	}
}
