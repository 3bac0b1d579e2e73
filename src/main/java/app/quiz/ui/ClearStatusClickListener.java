/*
 * Click handler that empties the status message and hides its panel, leaving any typed input
 * untouched; both views are fixed at construction.
 */
package app.quiz.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ClearStatusClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        statusText.setText("");
        statusLayout.setVisibility(View.GONE);
    }

    private final TextView statusText;
    private final  RelativeLayout statusLayout;

    public ClearStatusClickListener(TextView statusText, RelativeLayout statusLayout){
        this.statusText = statusText;
        this.statusLayout = statusLayout;
    }
}
