/*
 * Decides what tapping a member row does. Sub-admin rows and deactivated groups get an explanatory
 * alert, and pending requests get an accept, delete or cancel dialog wired to
 * AcceptRequestClickListener and DeleteRequestClickListener. Any other member opens
 * TeacherSingleGroupSingleMember with the member's details and a formatted join time, and the
 * current activity finishes. The adapter's context must be a TeacherSingleGroupSubAdmin activity
 * for that last path.
 */
package app.members;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.auth.AppState;

import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupSingleMember;
import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SimpleDateFormat is built without a locale, so month names follow the device default.
 */
@SuppressLint("SimpleDateFormat")
public final class MemberRowClickListener implements View.OnClickListener {

    public final MemberListAdapter adapter;
    public final int position;

    public MemberRowClickListener(MemberListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder;
        // The checks run in this order, so a sub-admin row gets its alert even in a deactivated
        // group; getTag2 must not be null.
        if (adapter.members.get(position).getTag2().equals("subAdmin")) {
            builder = new AlertDialog.Builder(adapter.context).setMessage("Please go to the previous page in case you want " +
                    "to leave the group.").setCancelable(false).setPositiveButton("Ok", null);
        } else if (AppState.INSTANCE.groupStatus.equals("deactivated")) {
            builder = new AlertDialog.Builder(adapter.context).setMessage("Group is deactivated.").setCancelable(false)
                    .setPositiveButton("Ok", null);
        } else {
            // Both request statuses lead to the same dialog, and the listeners it wires read the
            // member at this position only when a button is pressed.
            if (adapter.members.get(position).getStatus().equals("requestReadOnly") || adapter.members.get(position).
                    getStatus().equals("requestReadWrite")) {
                builder = new AlertDialog.Builder(adapter.context).setMessage("Accept request?").setCancelable(true)
                        .setPositiveButton("Yes", new AcceptRequestClickListener(adapter, position))
                        .setNeutralButton("Del  req", new DeleteRequestClickListener(adapter, position))
                        .setNegativeButton("No", null);
            } else {
                // A missing timestamp falls back to the current time. Firestore seconds are
                // converted to milliseconds, and the nanoseconds are dropped.
                String day = new SimpleDateFormat("dd MMM yy|hh:mm a").format(adapter.members.get(position).
                        getTimestamp() != null ? new Date(adapter.members.get(position).getTimestamp().
                        getSeconds() * 1000L) : new Date());
                // The date and the time are split at the '|' between them, whatever the length of
                // the month names, giving "<date> at hh:mm a".
                String firstPart = day.substring(0, day.indexOf('|'));
                // The +1 skips the '|' itself, so the time part starts right after it.
                day = firstPart + " at " + day.substring(firstPart.length() + 1);
                Intent intent = new Intent(adapter.context, TeacherSingleGroupSingleMember.class);
                intent.putExtra("status", adapter.members.get(position).getStatus());
                intent.putExtra("name", adapter.members.get(position).getName());
                intent.putExtra("documentId", adapter.members.get(position).userID);
                // groupId comes from the hosting activity, not from the member.
                intent.putExtra("groupId", ((TeacherSingleGroupSubAdmin) adapter.context).getGroupId());
                intent.putExtra("type", adapter.members.get(position).getType());
                intent.putExtra("time", day);
                intent.putExtra("tag1", adapter.members.get(position).getTag1());
                intent.putExtra("tag2", adapter.members.get(position).getTag2());
                intent.putExtra("tag3", adapter.members.get(position).getTag2());
                // The new screen starts and this one finishes; the return skips builder.show(),
                // because no builder is created on this path.
                adapter.context.startActivity(intent);
                ((Activity) adapter.context).finish();
                return;
            }
        }

        // Reached only from the three dialog branches.
        builder.show();
    }
}
