/*
 * Handles the search or join button of the group-code panel and checks the typed code before any
 * network work. A blank code, a code under seven characters after trimming, or a failed
 * connectivity check each pick an error message, and one setText at the end shows it. With a valid
 * code and a connection, joinStatus picks the path. "yes", set when a found group is selected,
 * fetches the group document for a join request. Any other value resets the panel and queries all
 * groups by code. Both network paths return early and leave the error text hidden or as it was.
 */
package app.groups;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import util.AppUtils;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

public final class GroupCodeSearchClickListener implements View.OnClickListener {
    public final GroupsCreated groupsCreated;

    @Override
    public final void onClick(View view) {
        TextView errorText;
        String message;
        // Example: "  ab12 " trims to "ab12", which is not empty, so the next check sees length 4
        // and shows "Invalid group code". In both error cases the field is rewritten with the
        // trimmed text.
        if (this.groupsCreated.code.getText().toString().trim().equals("")) {
            EditText codeInput = this.groupsCreated.code;
            codeInput.setText(codeInput.getText().toString().trim());
            this.groupsCreated.errorText.setVisibility(View.VISIBLE);
            errorText = this.groupsCreated.errorText;
            message = "Enter group code";
        } else if (this.groupsCreated.code.getText().toString().trim().length() < 7) {
            EditText codeInput = this.groupsCreated.code;
            codeInput.setText(codeInput.getText().toString().trim());
            this.groupsCreated.errorText.setVisibility(View.VISIBLE);
            errorText = this.groupsCreated.errorText;
            message = "Invalid group code";
        } else {
            if (groupsCreated.accessChecker.isConnected(groupsCreated)) {
                String groupCode;
                if (this.groupsCreated.joinStatus.equals("yes")) {
                    this.groupsCreated.showLoading();
                    groupCode = AppUtils.textOf(groupsCreated.code);
                    // Fetches the groupId document from the Groups subcollection built from the
                    // stored userId; the join listener receives it with the code.
                    Task<DocumentSnapshot> groupTask = AppUtils.userCollection(groupsCreated.prefs, "userId", "", FirebaseFirestore.getInstance().collection("Teachers"), "Groups").document(groupsCreated.groupId).get();
                    GroupJoinListener joinListener = new GroupJoinListener(groupsCreated, groupCode);
                    groupTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, joinListener);
                    // A failed fetch goes to GroupsCreatedRetryListener; only the completion
                    // listener is bound to the main thread.
                    groupTask.addOnFailureListener(new GroupsCreatedRetryListener(groupsCreated));
                    return;
                }
                // Search path: the panel returns to its unselected state, as SearchTextWatcher
                // also does, before the query runs, so an earlier result is not left showing while
                // loading.
                this.groupsCreated.showLoading();
                this.groupsCreated.resultLayout.setVisibility(View.GONE);
                this.groupsCreated.errorText.setVisibility(View.GONE);
                this.groupsCreated.done.setText("Search");
                this.groupsCreated.select.setImageResource(R.drawable.box_icon);
                this.groupsCreated.resultLayout.setBackground(this.groupsCreated.getDrawable(R.drawable.round_button_grey2));
                groupsCreated.joinStatus = "no";
                groupCode = AppUtils.textOf(groupsCreated.code);
                // Matches the code against the groupCodeRw field across AllGroups. The success
                // listener runs on the main thread with the code, and failures go to
                // GroupsCreatedFailListener.
                Task<QuerySnapshot> queryTask = FirebaseFirestore.getInstance().collection("AllGroups").whereEqualTo("groupCodeRw", groupCode).get();
                GroupCodeQueryListener queryListener = new GroupCodeQueryListener(groupsCreated, groupCode);
                queryTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, queryListener);
                queryTask.addOnFailureListener(new GroupsCreatedFailListener(groupsCreated));
                return;
            }
            this.groupsCreated.errorText.setVisibility(View.VISIBLE);
            errorText = this.groupsCreated.errorText;
            message = "Internet connectivity unavailable";
        }
        errorText.setText(message);
    }

    public GroupCodeSearchClickListener(GroupsCreated groupsCreated) {
        this.groupsCreated = groupsCreated;
    }
}
