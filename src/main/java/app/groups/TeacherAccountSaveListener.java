/*
 * Click handler for the save button of the TeacherAccount name dialog. It checks that the name is
 * not blank and that the device is online, then locks the dialog's inputs. It then upper-cases the
 * first letter of each word and updates the name field of the teacher's document through a batch.
 * TeacherAccountNameSaveListener handles the result.
 */
package app.groups;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.renlatia.fgsonlinec.teacher.TeacherAccount;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

public final class TeacherAccountSaveListener implements View.OnClickListener
{
	public final TeacherAccount account;
	
	public TeacherAccountSaveListener(TeacherAccount account)
	{
		this.account = account;
	}
	
	
	@Override public final void onClick(View view)
	{
		// Input made only of whitespace counts as empty.
		if (account.editname.getText().toString().trim().equals(""))
		{
			account.errorText.setVisibility(View.VISIBLE);
			account.errorText.setText("Enter your name");
		}
		else if (!account.accessChecker.isConnected(account))
		{
			account.errorText.setVisibility(View.VISIBLE);
			account.errorText.setText("Internet connectivity unavailable");
		}
		else
		{
			// Disabling the field and both buttons blocks a second save or edit while the write is
			// in progress.
			account.progressBar.setVisibility(View.VISIBLE);
			
			account.editname.setEnabled(false);
			account.editname.setClickable(false);
			
			account.cancel.setEnabled(false);
			account.cancel.setClickable(false);
			
			account.done.setEnabled(false);
			account.done.setClickable(false);
			
			// A letter is upper-cased when it comes first or follows any non-letter, and all other
			// letters stay as typed, so "mary-ann o'neil" becomes "Mary-Ann O'Neil".
			char[] charArray = account.editname.getText().toString().trim().toCharArray();
			boolean foundSpace = true;
			
			for (int i = 0; i < charArray.length; i++)
			{
				// if the array element is a letter
				if (Character.isLetter(charArray[i]))
				{
					// and it follows a non-letter or the start of the text
					if (foundSpace)
					{
						// convert that letter to upper case
						charArray[i] = Character.toUpperCase(charArray[i]);
						foundSpace = false;
					}
				}
				else
				{
					// any non-letter ends the current word
					foundSpace = true;
				}
			}
			
			// convert the char array to a string
			String name = String.valueOf(charArray);
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(account);
			// The teacher document is keyed by the saved userId.
			String teacherId = preferences.getString("userId", "");
			
			FirebaseFirestore firestore = FirebaseFirestore.getInstance();
			
			WriteBatch batch = firestore.batch();
			
			DocumentReference teacherReference = firestore.collection("Teachers").document(teacherId);
			
			// update changes only the name field and fails if the teacher document does not exist.
			batch.update(teacherReference, "name", name);
			
			batch.commit().addOnCompleteListener(new TeacherAccountNameSaveListener(account, preferences, name));
		}
	}
}
