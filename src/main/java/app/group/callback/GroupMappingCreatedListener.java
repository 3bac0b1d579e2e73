/*
 * Handles completion of the write that creates a group's AllGroups entry. Success puts both code
 * rows into the same state that a found entry gets from GroupCodeLookupListener: copy icons, code
 * actions shown, labels and "copy" modes, and both document ids set to the new document's id.
 * Failure gives the same refresh-icon state and retry alert as GroupCodeLoadFailureListener, with
 * different alert text.
 */
package app.group.callback;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;
import com.google.firebase.firestore.DocumentReference;

import util.AppUtils;

public final class GroupMappingCreatedListener implements OnCompleteListener<Void> {
    /**
     * This is the document that was written. Its id becomes allGroupsDocId only on success.
     */
    public final DocumentReference docRef;
    public final TeacherSingleGroup group;

    @Override
    public final void onComplete(Task<Void> task) {
        // isSuccessful is false both when the write failed and when it was cancelled, so either
        // case takes the refresh path below.
        if (task.isSuccessful()) {
            this.group.readOnlyProgress.setVisibility(View.GONE);
            this.group.readOnlyIcon.setVisibility(View.VISIBLE);
            this.group.readOnlyIcon.setImageResource(R.drawable.copy_icon_blue);
            this.group.readWriteProgress.setVisibility(View.GONE);
            this.group.readWriteIcon.setVisibility(View.VISIBLE);
            this.group.readWriteIcon.setImageResource(R.drawable.copy_icon_blue);
            this.group.showCodeActions();
            StringBuilder readOnlyLabel = AppUtils.newBuilder("Read only access (");
            readOnlyLabel.append(this.group.groupCode);
            readOnlyLabel.append(")");
            this.group.groupCodeText.setText(readOnlyLabel.toString());
            StringBuilder readWriteLabel = AppUtils.newBuilder("Read & write (");
            readWriteLabel.append(this.group.groupCodeRw);
            readWriteLabel.append(")");
            this.group.groupCodeRwText.setText(readWriteLabel.toString());
            this.group.readOnlyIconMode = "copy";
            this.group.readWriteIconMode = "copy";
            // allGroupsDocId is set here only. A failed write leaves it unchanged.
            this.group.allGroupsDocId = this.docRef.getId();
            // codeDocId is copied after allGroupsDocId is assigned, so both end up holding the
            // same id, as they do after a lookup match.
            this.group.codeDocId = this.group.allGroupsDocId;
            return;
        }
        this.group.readOnlyProgress.setVisibility(View.GONE);
        this.group.readOnlyIcon.setVisibility(View.VISIBLE);
        this.group.readOnlyIcon.setImageResource(R.drawable.refresh_icon_blue);
        // The edit buttons are hidden on failure, while the success path leaves their visibility
        // to showCodeActions.
        this.group.editCodeButton.setVisibility(View.GONE);
        this.group.readWriteProgress.setVisibility(View.GONE);
        this.group.readWriteIcon.setVisibility(View.VISIBLE);
        this.group.readWriteIcon.setImageResource(R.drawable.refresh_icon_blue);
        this.group.editCodeRwButton.setVisibility(View.GONE);
        // The icon mode fields keep their previous values on failure.
        AppUtils.showAlert(new AlertDialog.Builder(this.group), "Unable to load group code. Please try again.", false, "Ok", null);
    }

    public GroupMappingCreatedListener(TeacherSingleGroup teacherSingleGroup, DocumentReference documentRef) {
        this.group = teacherSingleGroup;
        this.docRef = documentRef;
    }
}
