/*
 * Resets the group-code search panel whenever the watched text changes. The result row and error
 * text are hidden, the button reads "Search" again, and the selection box and row background
 * return to their unselected drawables. joinStatus goes back to "no", so a selection made for an
 * earlier code never carries over to a new one.
 */
package app.groups;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;

public final class SearchTextWatcher implements TextWatcher {
    public final GroupsCreated groupsCreated;

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        this.groupsCreated.resultLayout.setVisibility(View.GONE);
        this.groupsCreated.errorText.setVisibility(View.GONE);
        this.groupsCreated.done.setText("Search");
        this.groupsCreated.select.setImageResource(R.drawable.box_icon);
        this.groupsCreated.resultLayout.setBackground(this.groupsCreated.getDrawable(R.drawable.round_button_grey2));
        this.groupsCreated.joinStatus = "no";
    }

    public SearchTextWatcher(GroupsCreated groupsCreated) {
        this.groupsCreated = groupsCreated;
    }
}
