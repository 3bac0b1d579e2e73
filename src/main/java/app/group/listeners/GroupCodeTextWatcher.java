/*
 * Watches the group-code field. Any change puts the join screen back in search mode, so a result
 * already shown for an older code cannot be joined.
 */
package app.group.listeners;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.student.HomeStudent;

public final class GroupCodeTextWatcher implements TextWatcher {
    public final HomeStudent activity;

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2,
                                        int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Matches the reset in JoinGroupClickListener's search branch. The result is hidden, the
        // button reads "Search", the box icon is unchecked, the background is grey, and joinState
        // goes back to "no". SendRequestClickListener must then be used again before a join.
        activity.resultLayout.setVisibility(View.GONE);
        activity.errorText.setVisibility(View.GONE);
        activity.doneButton.setText("Search");
        activity.selectButton.setImageResource(R.drawable.box_icon);
        View resultView = activity.resultLayout;
        Drawable greyButton = activity.getDrawable(R.drawable.round_button_grey2);
        resultView.setBackground(greyButton);
        activity.joinState = "no";
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    public GroupCodeTextWatcher(HomeStudent activity) {
        this.activity = activity;
    }
}
