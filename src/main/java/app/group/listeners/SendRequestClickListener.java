/*
 * Marks the found group as selected. It shows the checked box and the selected background,
 * relabels the button "Send request", and sets joinState to "yes".
 */
package app.group.listeners;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.student.HomeStudent;

public final class SendRequestClickListener implements View.OnClickListener {
    public final HomeStudent activity;

    @Override
    public final void onClick(View view) {
        activity.selectButton.setImageResource(R.drawable.box_green_icon);
        View resultView = activity.resultLayout;
        Drawable selectedBackground = activity.getDrawable(R.drawable.round_button_grey3);
        resultView.setBackground(selectedBackground);
        activity.doneButton.setText("Send request");
        // With joinState "yes", the next click in JoinGroupClickListener joins the group instead
        // of searching. Editing the code sets it back to "no".
        activity.joinState = "yes";
    }

    public SendRequestClickListener(HomeStudent activity) {
        this.activity = activity;
    }
}
