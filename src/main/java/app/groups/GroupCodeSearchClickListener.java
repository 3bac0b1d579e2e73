package app.groups;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import a5.Task;
import a5.TaskExecutors;
import a5.u_2;
import app.util.AppUtils;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;
import com.google.firebase.firestore.FirebaseFirestore;
import v6.DocumentSnapshot;
import v6.QuerySnapshot;

/**
 * Handles the Search / Send request button: validates the trimmed code, checks the network, then
 * either joins or looks up the group.
 */
public final class GroupCodeSearchClickListener implements View.OnClickListener {
    public final GroupsCreated groupsCreated;

    @Override
    public final void onClick(View view) {
        TextView errorText;
        String message;
        if (this.groupsCreated.codeInput.getText().toString().trim().equals("")) {
            EditText codeInput = this.groupsCreated.codeInput;
            // Writing the trimmed value back clears surrounding whitespace from the field, so an
            // all-space entry is left empty.
            codeInput.setText(codeInput.getText().toString().trim());
            this.groupsCreated.errorText.setVisibility(View.VISIBLE);
            errorText = this.groupsCreated.errorText;
            message = "Enter group code";
        } else if (this.groupsCreated.codeInput.getText().toString().trim().length() < 7) {
            EditText codeInput = this.groupsCreated.codeInput;
            codeInput.setText(codeInput.getText().toString().trim());
            this.groupsCreated.errorText.setVisibility(View.VISIBLE);
            errorText = this.groupsCreated.errorText;
            message = "Invalid group code";
        } else {
            GroupsCreated groupsCreated = this.groupsCreated;
            if (groupsCreated.logoutGuard.isNetworkAvailable(groupsCreated)) {
                String str;
                // With joinStatus "yes" the tapped button reads "Send request", so this branch
                // joins rather than searches.
                if (this.groupsCreated.joinStatus.equals("yes")) {
                    this.groupsCreated.showLoading();
                    groupsCreated = this.groupsCreated;
                    str = AppUtils.getTrimmedText(groupsCreated.codeInput);
                    // Fetches the groupTitle document from the Groups subcollection built from the
                    // stored userId; the join listener receives it with the code.
                    Task<DocumentSnapshot> groupTask = AppUtils.userSubCollection(groupsCreated.preferences, "userId", "", FirebaseFirestore.getInstance().collection("Teachers"), "Groups").p(groupsCreated.groupTitle).c();
                    GroupJoinListener joinListener = new GroupJoinListener(groupsCreated, str);
                    u_2<DocumentSnapshot> taskImpl = (u_2) groupTask;
                    taskImpl.e(TaskExecutors.MAIN_THREAD, joinListener);
                    taskImpl.f(new GroupsCreatedRetryListener(groupsCreated));
                    return;
                }
                // Before a new lookup, the previous result and selection are cleared so a stale
                // choice cannot be sent.
                this.groupsCreated.showLoading();
                this.groupsCreated.resultLayout.setVisibility(View.GONE);
                this.groupsCreated.errorText.setVisibility(View.GONE);
                this.groupsCreated.doneButton.setText("Search");
                this.groupsCreated.selectButton.setImageResource(R.drawable.box_icon);
                this.groupsCreated.resultLayout.setBackground(this.groupsCreated.getDrawable(R.drawable.round_button_grey2));
                groupsCreated = this.groupsCreated;
                groupsCreated.joinStatus = "no";
                str = AppUtils.getTrimmedText(groupsCreated.codeInput);
                // The AllGroups lookup uses the groupCodeRw field and the trimmed code; the
                // listener also gets the code to work with the result.
                Task<QuerySnapshot> queryTask = FirebaseFirestore.getInstance().collection("AllGroups").l("groupCodeRw", str).d();
                GroupCodeQueryListener queryListener = new GroupCodeQueryListener(groupsCreated, str);
                u_2<QuerySnapshot> queryTaskImpl = (u_2) queryTask;
                queryTaskImpl.i(TaskExecutors.MAIN_THREAD, queryListener);
                queryTaskImpl.f(new GroupsCreatedFailListener(groupsCreated));
                return;
            }
            // Reached only when the code passes both checks but the network check fails.
            this.groupsCreated.errorText.setVisibility(View.VISIBLE);
            errorText = this.groupsCreated.errorText;
            message = "Internet connectivity unavailable";
        }
        // All three error branches share this single setText.
        errorText.setText(message);
    }

    public GroupCodeSearchClickListener(GroupsCreated groupsCreated) {
        this.groupsCreated = groupsCreated;
    }
}
