/*
 * Finishes the accept-request flow that MemberStatusListener starts. On success it dismisses the
 * loading dialog, reopens the group screen by starting a new TeacherSingleGroup and finishing the
 * current one, then confirms with a toast. On failure it dismisses the dialog and shows a retry
 * alert, leaving the screen as it was.
 */
package app.group.callback;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

import util.AppUtils;

public final class RequestAcceptListener implements OnCompleteListener<Void> {
    public final MemberListAdapter adapter;

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            this.adapter.loadingDialog.dismiss();
            Intent intent = new Intent(this.adapter.context, TeacherSingleGroup.class);
            intent.putExtra("groupId", ((TeacherSingleGroup) this.adapter.context).getGroupId());
            intent.putExtra("groupName", ((TeacherSingleGroup) this.adapter.context).getIntent().getStringExtra("groupName"));
            intent.putExtra("groupDescription", ((TeacherSingleGroup) this.adapter.context).getIntent().getStringExtra("groupDescription"));
            intent.putExtra("groupCreatedByEmail", ((TeacherSingleGroup) this.adapter.context).getIntent().getStringExtra("groupCreatedByEmail"));
            intent.putExtra("groupCreatedById", ((TeacherSingleGroup) this.adapter.context).getIntent().getStringExtra("groupCreatedById"));
            // The codes come from the activity's fields rather than its intent, so codes
            // regenerated on this screen carry over to the new one.
            intent.putExtra("groupCode", ((TeacherSingleGroup) this.adapter.context).groupCode);
            intent.putExtra("groupCodeRw", ((TeacherSingleGroup) this.adapter.context).groupCodeRw);
            intent.putExtra("groupCodePrefix", ((TeacherSingleGroup) this.adapter.context).getIntent().getStringExtra("groupCodePrefix"));
            intent.putExtra("status", ((TeacherSingleGroup) this.adapter.context).getIntent().getStringExtra("status"));
            intent.putExtra("time", ((TeacherSingleGroup) this.adapter.context).getIntent().getStringExtra("time"));
            // tag1 is taken from appState.autoAccept instead of the incoming tag1 extra, so the
            // new screen receives its current value.
            intent.putExtra("tag1", ((TeacherSingleGroup) this.adapter.context).appState.autoAccept);
            intent.putExtra("tag2", ((TeacherSingleGroup) this.adapter.context).getIntent().getStringExtra("tag2"));
            intent.putExtra("tag3", ((TeacherSingleGroup) this.adapter.context).getIntent().getStringExtra("tag3"));
            // The new screen is started before this one is finished, so the old screen closes only
            // after the new one has been launched.
            this.adapter.context.startActivity(intent);
            ((TeacherSingleGroup) this.adapter.context).finish();
            Toast.makeText(this.adapter.context, "Request accepted.", Toast.LENGTH_LONG).show();
            return;
        }
        this.adapter.loadingDialog.dismiss();
        AppUtils.showAlert(new AlertDialog.Builder(this.adapter.context), "Please try again.", true, "Ok", null);
    }

    public RequestAcceptListener(MemberListAdapter memberListAdapter) {
        this.adapter = memberListAdapter;
    }
}
