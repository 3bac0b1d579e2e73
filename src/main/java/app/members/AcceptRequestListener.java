/*
 * Reacts to a finished Google Play services Task by leaving the member list screen in a new state
 * or reporting failure. On success it closes the adapter's dialog and starts a fresh
 * TeacherSingleGroupSubAdmin with the same group extras. It then finishes the current instance and
 * shows "Request accepted.". On failure it only closes the dialog and shows a retry alert. The
 * shared MemberListAdapter supplies both the context and the dialog, so the dialog must be set and
 * the context must be a TeacherSingleGroupSubAdmin by the time the task completes.
 */
package app.members;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import util.AppUtils;

import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;

public final class AcceptRequestListener implements OnCompleteListener<Void> {

    /**
     * Source of the context, which is cast to the group screen, and of the dialog that stays open
     * while the task runs.
     */
    public final MemberListAdapter adapter;

    public AcceptRequestListener(MemberListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        // Only a successful task changes screens; a failure leaves the current list in place.
        if (task.isSuccessful()) {

            adapter.dialog.dismiss();

            // A new instance of the same screen is started with every group extra copied from the
            // current one, either from its fields or from its own launch intent. Each cast throws
            // ClassCastException if the adapter was built with any other context.
            Intent nextActivity = new Intent (adapter.context, TeacherSingleGroupSubAdmin.class);
            nextActivity.putExtra("groupId", ((TeacherSingleGroupSubAdmin) adapter.context).getGroupId());
            nextActivity.putExtra("groupName", ((TeacherSingleGroupSubAdmin) adapter.context).getIntent().getStringExtra("groupName"));
            nextActivity.putExtra("groupDescription", ((TeacherSingleGroupSubAdmin) adapter.context).getIntent().getStringExtra("groupDescription"));
            nextActivity.putExtra("groupCreatedByEmail", ((TeacherSingleGroupSubAdmin) adapter.context).getIntent().getStringExtra("groupCreatedByEmail"));
            nextActivity.putExtra("groupCreatedById", ((TeacherSingleGroupSubAdmin) adapter.context).getGroupCreatedById());
            nextActivity.putExtra("groupCode", ((TeacherSingleGroupSubAdmin) adapter.context).groupCode);
            nextActivity.putExtra("groupCodeRw", ((TeacherSingleGroupSubAdmin) adapter.context).groupCodeRw);
            nextActivity.putExtra("groupCodePrefix", ((TeacherSingleGroupSubAdmin) adapter.context).getIntent().getStringExtra("groupCodePrefix"));
            nextActivity.putExtra("status", ((TeacherSingleGroupSubAdmin) adapter.context).getIntent().getStringExtra("status"));
            nextActivity.putExtra("time", ((TeacherSingleGroupSubAdmin) adapter.context).getIntent().getStringExtra("time"));
            nextActivity.putExtra("tag1", ((TeacherSingleGroupSubAdmin) adapter.context).getIntent().getStringExtra("tag1"));
            nextActivity.putExtra("tag2", ((TeacherSingleGroupSubAdmin) adapter.context).getIntent().getStringExtra("tag2"));
            nextActivity.putExtra("tag3", ((TeacherSingleGroupSubAdmin) adapter.context).getIntent().getStringExtra("tag3"));

            // The new instance is started before the old one is finished, so the group screen is
            // replaced rather than closed.
            adapter.context.startActivity(nextActivity);
            ((TeacherSingleGroupSubAdmin) adapter.context).finish();

            // Toasts draw in their own window, so this message stays visible after the finishing
            // activity goes away.
            Toast.makeText(adapter.context, "Request accepted.", Toast.LENGTH_LONG).show();


        } else {

            // The dialog is dismissed on both branches so it never outlives the task.
            adapter.dialog.dismiss();

            // The message asks the user to try again, and the list stays open so they can.
            AppUtils.showAlert(new AlertDialog.Builder(adapter.context), "Please try again.", true, "Ok", null);

        }
    }

}
