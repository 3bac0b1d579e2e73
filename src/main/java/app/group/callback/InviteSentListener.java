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

/**
 * Completion callback for sending invitations; success clears selection, hides the add button and
 * reopens the group screen, failure keeps the selection for a retry.
 */
public final class InviteSentListener implements OnCompleteListener<Void> {
    public final MemberAdapter adapter;
    public final AppState group;

    public InviteSentListener(MemberAdapter adapter, AppState group) {
        this.adapter = adapter;
        this.group = group;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            adapter.clearSelection();
            TeacherSingleGroupAddMember.addFab.setVisibility(View.GONE);
            adapter.loadingDialog.dismiss();
            Toast.makeText(adapter.context, "Invitation sent.", Toast.LENGTH_LONG).show();

            // TeacherSingleGroup reads groupId for its picture path and tag3 for its default
            // image, so these keys must stay as named.
            Intent intent =
                    new Intent(adapter.context, TeacherSingleGroup.class);
            intent.putExtra("groupId",
                    group.userMobile);
            intent.putExtra("groupName",
                    group.userName);
            intent.putExtra("groupDescription",
                    group.userEmail);
            intent.putExtra("groupCreatedByEmail",
                    group.schoolName);
            intent.putExtra("groupCreatedById",
                    group.schoolCity);
            intent.putExtra("status",
                    group.schoolStatus);
            intent.putExtra("groupCode",
                    group.schoolPinCode);
            intent.putExtra("groupCodeRw",
                    group.schoolCountry);
            intent.putExtra("groupCodePrefix",
                    group.schoolPhone);
            intent.putExtra("time",
                    group.schoolState);
            intent.putExtra("tag1",
                    group.searchQuery);
            intent.putExtra("tag2",
                    group.selectedCity);
            intent.putExtra("tag3",
                    group.selectedState);
            adapter.context.startActivity(intent);

            ((Activity) adapter.context).finish();
        } else {
            adapter.loadingDialog.dismiss();
            AlertDialog dialog = new AlertDialog.Builder(adapter.context)
                    .setMessage("Failed. Please try again.")
                    .setPositiveButton("Ok", null)
                    .create();
            dialog.show();
        }
    }
}
