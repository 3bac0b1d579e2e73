/*
 * Marks the found group as selected: the box turns green, the result row gets its selected
 * background, and the button reads "Send request". joinStatus becomes "yes", so the next tap on
 * the search button takes the join-request path instead of searching again.
 */
package app.groups;

import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;

public final class SendRequestClickListener implements View.OnClickListener {
    public final GroupsCreated groupsCreated;

    @Override
    public final void onClick(View view) {
        this.groupsCreated.select.setImageResource(R.drawable.box_green_icon);
        this.groupsCreated.resultLayout.setBackground(this.groupsCreated.getDrawable(R.drawable.round_button_grey3));
        this.groupsCreated.done.setText("Send request");
        this.groupsCreated.joinStatus = "yes";
    }

    public SendRequestClickListener(GroupsCreated groupsCreated) {
        this.groupsCreated = groupsCreated;
    }
}
