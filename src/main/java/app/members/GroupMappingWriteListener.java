/*
 * Handles completion of writing a new group mapping document. On success it shows both group codes
 * with copy buttons, sets both actions to "copy" and stores the new document's id in allGroupsId.
 * On failure it shows refresh buttons and an alert. Both branches hide the loaders and the edit
 * buttons, so the code area leaves its loading state either way.
 */
package app.members;

import android.app.AlertDialog;
import android.view.View;

import androidx.annotation.NonNull;

import util.AppUtils;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;
import com.google.firebase.firestore.DocumentReference;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class GroupMappingWriteListener implements OnCompleteListener<Void> {

    public final TeacherSingleGroupSubAdmin activity;
    /**
     * The document that was written; its generated id becomes allGroupsId on success.
     */
    public final DocumentReference groupDocRef;

    public GroupMappingWriteListener(TeacherSingleGroupSubAdmin activity, DocumentReference groupDocRef) {
        this.activity = activity;
        this.groupDocRef = groupDocRef;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        // The task covers only the single set() call on groupDocRef.
        if (task.isSuccessful()) {
            activity.codeLoader.setVisibility(View.GONE);
            activity.copyCodeButton.setVisibility(View.VISIBLE);
            activity.copyCodeButton.setImageResource(R.drawable.copy_icon_blue);
            activity.editCodeButton.setVisibility(View.GONE);

            activity.codeLoaderRw.setVisibility(View.GONE);
            activity.copyCodeRwButton.setVisibility(View.VISIBLE);
            activity.copyCodeRwButton.setImageResource(R.drawable.copy_icon_blue);
            activity.editCodeRwButton.setVisibility(View.GONE);

            // The text is built from the activity's current code fields; for example, a
            // groupCodeRw of XYZ gives "Read & write (XYZ)".
            activity.codeReadOnlyView.setText(AppUtils.newBuilder("Read only access (").append(activity.groupCode).
                    append(")").toString());
            activity.codeReadWriteView.setText(AppUtils.newBuilder("Read & write (").append(activity.groupCodeRw).
                    append(")").toString());

            activity.readOnlyAction = "copy";
            activity.readWriteAction = "copy";

            // allGroupsId is set only after the write succeeds, so a failed write leaves it as it
            // was.
            activity.allGroupsId = groupDocRef.getId();
        } else {
            // Matches GroupCodeLoadFailureListener apart from the alert wording, and leaves both
            // action fields untouched.
            activity.codeLoader.setVisibility(View.GONE);
            activity.copyCodeButton.setVisibility(View.VISIBLE);
            activity.copyCodeButton.setImageResource(R.drawable.refresh_icon_blue);
            activity.editCodeButton.setVisibility(View.GONE);

            activity.codeLoaderRw.setVisibility(View.GONE);
            activity.copyCodeRwButton.setVisibility(View.VISIBLE);
            activity.copyCodeRwButton.setImageResource(R.drawable.refresh_icon_blue);
            activity.editCodeRwButton.setVisibility(View.GONE);

            AppUtils.showAlert(new AlertDialog.Builder(activity), "Unable to load group code. Please try again.", false,
                    "Ok", null);
        }
    }

}
