/*
 * Keeps the adapter's selectedIds in step with one row's checkbox, using the row position as a
 * string, and shows the shared add button only while at least one row is selected.
 */
package app.group.callback;

import android.view.View;
import android.widget.CompoundButton;

import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupAddMember;

public final class MemberCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final MemberAdapter adapter;
    public final int position;

    public MemberCheckListener(MemberAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // For example, checking rows 0 and 3 stores "0" and "3"; unchecking both brings the
            // size back to 0, which hides the button.
            adapter.selectedIds.
                    add(String.valueOf(position));
        } else {
            adapter.selectedIds.
                    remove(String.valueOf(position));
        }

        if (adapter.selectedIds.size() == 0) {
            TeacherSingleGroupAddMember.addFab.setVisibility(View.GONE);
        } else {
            TeacherSingleGroupAddMember.addFab.setVisibility(View.VISIBLE);
        }
    }
}
