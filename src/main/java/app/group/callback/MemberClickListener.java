/*
 * Chooses what a tap on a member row does from two statuses: the group's, read from
 * TeacherSingleGroup's intent, and the member's, read from the adapter's list at the stored
 * position. A deactivated group blocks every action, a pending request asks whether to accept, and
 * anyone else is passed with their details to the single-member screen.
 */
package app.group.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupSingleMember;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Row click on TeacherSingleGroup's member list: a join request is accepted or deleted, any other
 * member opens the member's detail screen.
 */
public final class MemberClickListener implements View.OnClickListener {

    public final MemberListAdapter adapter;
    public final int position;

    public MemberClickListener(MemberListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // The adapter's context must be the TeacherSingleGroup screen, or this cast throws.
        TeacherSingleGroup group = (TeacherSingleGroup) adapter.context;
        // The group check comes first, so even a pending request cannot be answered in a
        // deactivated group.
        if (group.getIntent().getStringExtra("status").equals("deactivated")) {
            new AlertDialog.Builder(adapter.context).setMessage("Group is deactivated.").setCancelable(false)
                    .setPositiveButton("Ok", null).show();
        } else if (adapter.members.get(position).getStatus().equals("requestReadOnly") || adapter.members.get(position).
                getStatus().equals("requestReadWrite")) {
            // Yes accepts through MemberStatusListener, "Del  req" deletes through
            // RequestDeleteClickListener, and No only closes the dialog.
            new AlertDialog.Builder(adapter.context).setMessage("Accept request?").setCancelable(true)
                    .setPositiveButton("Yes", new MemberStatusListener(adapter, position))
                    .setNeutralButton("Del  req", new RequestDeleteClickListener(adapter, position))
                    .setNegativeButton("No", null).show();
        } else {
            // Timestamp seconds are turned into milliseconds, and a missing timestamp falls back to
            // now.
            String day = new SimpleDateFormat("dd MMM yy 'at' hh:mm a").format(adapter.members.get(position).
                    getTimestamp() != null ? new Date(adapter.members.get(position).getTimestamp().
                    getSeconds() * 1000L) : new Date());
            Intent intent = new Intent(adapter.context, TeacherSingleGroupSingleMember.class);
            intent.putExtra("status", adapter.members.get(position).getStatus());
            intent.putExtra("name", adapter.members.get(position).getName());
            intent.putExtra("documentId", adapter.members.get(position).userID);
            // The group id comes from the group screen, while the member's userID travels as
            // "documentId".
            intent.putExtra("groupId", group.getGroupId());
            intent.putExtra("type", adapter.members.get(position).getType());
            // The detail screen receives the time already formatted, on a 12-hour clock in the
            // default locale, not the raw timestamp.
            intent.putExtra("time", day);
            intent.putExtra("tag1", adapter.members.get(position).getTag1());
            intent.putExtra("tag2", adapter.members.get(position).getTag2());
            // The group screen is finished right after, so it does not stay below the detail
            // screen.
            adapter.context.startActivity(intent);
            ((Activity) adapter.context).finish();
        }
    }
}
