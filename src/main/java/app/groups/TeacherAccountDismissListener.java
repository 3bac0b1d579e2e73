/*
 * Click handler that closes the TeacherAccount edit dialog, dropping anything typed into it
 * without saving.
 */
package app.groups;

import android.view.View;

import com.renlatia.fgsonlinec.teacher.TeacherAccount;

public final class TeacherAccountDismissListener implements View.OnClickListener
{
	public final TeacherAccount account;
	
	public TeacherAccountDismissListener(TeacherAccount account)
	{
		this.account = account;
	}
	
	
	@Override public final void onClick(View view)
	{
		account.editDialog.dismiss();
	}
}
