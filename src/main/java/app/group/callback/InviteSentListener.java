/*
 * Completion callback for sending invitations from the add-member screen. On success it clears the
 * adapter's selection, hides the shared add button, closes the loading dialog and shows a toast.
 * It then reopens TeacherSingleGroup with extras rebuilt from AppState and finishes the current
 * activity. On failure it only closes the dialog and shows an alert.
 */
package app.group.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupAddMember;

import app.auth.AppState;

public final class InviteSentListener implements OnCompleteListener<Void> {
    public final MemberAdapter adapter;
    public final AppState appState;

    public InviteSentListener(MemberAdapter adapter, AppState appState) {
        this.adapter = adapter;
        this.appState = appState;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            adapter.clearSelection();
            // addFab is a static field on TeacherSingleGroupAddMember; it is hidden here because
            // the selection has just been emptied, the same rule MemberCheckListener applies.
            TeacherSingleGroupAddMember.addFab.setVisibility(View.GONE);
            adapter.loadingDialog.dismiss();
            Toast.makeText(adapter.context, "Invitation sent.", Toast.LENGTH_LONG).show();

            // The group's details come from AppState rather than from an intent, using the keys
            // TeacherSingleGroup reads through getIntent.
            Intent intent =
                    new Intent(adapter.context, TeacherSingleGroup.class);
            intent.putExtra("groupId",
                    appState.groupId);
            intent.putExtra("groupName",
                    appState.userName);
            intent.putExtra("groupDescription",
                    appState.groupDescription);
            intent.putExtra("groupCreatedByEmail",
                    appState.groupCreatedByEmail);
            intent.putExtra("groupCreatedById",
                    appState.groupCreatedById);
            intent.putExtra("status",
                    appState.groupStatus);
            intent.putExtra("groupCode",
                    appState.groupCode);
            intent.putExtra("groupCodeRw",
                    appState.groupCodeRw);
            intent.putExtra("groupCodePrefix",
                    appState.groupCodePrefix);
            intent.putExtra("time",
                    appState.groupTime);
            // tag1, tag2 and tag3 carry autoAccept, groupRole and groupType; tag3 is compared with
            // "quiz" by the picture listeners to pick the placeholder image.
            intent.putExtra("tag1",
                    appState.autoAccept);
            intent.putExtra("tag2",
                    appState.groupRole);
            intent.putExtra("tag3",
                    appState.groupType);
            // adapter.context is then cast to Activity and finished, so a non-Activity context
            // would throw ClassCastException.
            adapter.context.startActivity(intent);

            ((Activity) adapter.context).finish();
        } else {
            // On failure the selection and the add button are left as they were, so the same
            // members can be sent again.
            adapter.loadingDialog.dismiss();
            AlertDialog dialog = new AlertDialog.Builder(adapter.context)
                    .setMessage("Failed. Please try again.")
                    .setPositiveButton("Ok", null)
                    .create();
            dialog.show();
        }
    }
}
