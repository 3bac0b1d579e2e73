/*
 * Handles the join dialog's main button. It first checks the typed code and the network, showing
 * an error for the first check that fails. If joinState is "no", it searches AllGroups for the
 * code. If joinState is "yes", set by SendRequestClickListener after a result was shown, it checks
 * membership and joins through GroupJoinCheckListener. HomeStudent supplies the shared fields,
 * including codeInput, joinState, groupId and prefs.
 */
package app.group.listeners;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.student.HomeStudent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;


import util.AppUtils;

public final class JoinGroupClickListener implements View.OnClickListener {
    public final HomeStudent activity;

    @Override
    public final void onClick(View view) {
        String errorMessage;
        // Blank or whitespace-only input is rejected. Writing the trimmed text back also fires
        // GroupCodeTextWatcher, which resets the screen to search mode.
        if (activity.codeInput.getText().toString().trim().equals("")) {
            EditText codeInput = activity.codeInput;
            String text = codeInput.getText().toString().trim();
            codeInput.setText(text);
            activity.errorText.setVisibility(View.VISIBLE);
            errorMessage = "Enter group code";
            activity.errorText.setText(errorMessage);
            return;
        }
        // Codes shorter than 7 characters after trimming are rejected. For example, " AB12CD "
        // trims to 6 characters and shows "Invalid group code".
        if (activity.codeInput.getText().toString().trim().length() < 7) {
            EditText codeInput = activity.codeInput;
            String text = codeInput.getText().toString().trim();
            codeInput.setText(text);
            activity.errorText.setVisibility(View.VISIBLE);
            errorMessage = "Invalid group code";
            activity.errorText.setText(errorMessage);
            return;
        }
        // The connectivity check comes after both text checks, so a bad code is reported even
        // while offline.
        if (!activity.accessChecker.isConnected(activity)) {
            activity.errorText.setVisibility(View.VISIBLE);
            errorMessage = "Internet connectivity unavailable";
            activity.errorText.setText(errorMessage);
            return;
        }
        // The "yes" branch needs activity.groupId from an earlier search, because that is the
        // document it reads.
        if (activity.joinState.equals("yes")) {
            activity.showLoading();
            String code = AppUtils.textOf(activity.codeInput);
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // Same collection choice as GroupJoinCheckListener: the "student" member pref uses
            // Students, anything else uses Staff.
            CollectionReference students = db.collection(activity.prefs.getString("member", "").equals("student") ? "Students" : "Staff");
            DocumentReference studentDoc = AppUtils.userCollection(activity.prefs, "userId",
                    "", students, "Groups").document(activity.groupId);
            Task<DocumentSnapshot> getTask = studentDoc.get();
            GroupJoinCheckListener checkListener = new GroupJoinCheckListener(activity, code);
            // Both listeners run on a failed read. The complete listener shows "Please try again"
            // in its else branch, and JoinGroupFailureListener shows the same text.
            getTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, checkListener);
            getTask.addOnFailureListener(new JoinGroupFailureListener(activity));
        } else {
            // The search branch clears any earlier result and sets joinState to "no" before
            // querying, so a stale selection cannot carry into the new search.
            activity.showLoading();
            activity.resultLayout.setVisibility(View.GONE);
            activity.errorText.setVisibility(View.GONE);
            activity.doneButton.setText("Search");
            activity.selectButton.setImageResource(R.drawable.box_icon);
            View resultView = activity.resultLayout;
            Drawable greyButton = activity.getDrawable(R.drawable.round_button_grey2);
            resultView.setBackground(greyButton);
            activity.joinState = "no";
            String code = AppUtils.textOf(activity.codeInput);
            FirebaseFirestore db2 = FirebaseFirestore.getInstance();
            CollectionReference groups = db2.collection("AllGroups");
            // The first search uses groupCodeRw. If it finds nothing, GroupCodeLookupListener
            // searches again in groupCode with the same text.
            Task<QuerySnapshot> getTask = groups.whereEqualTo("groupCodeRw", code).get();
            GroupCodeLookupListener lookupListener = new GroupCodeLookupListener(activity, code);
            getTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, lookupListener);
            getTask.addOnFailureListener(new GroupCodeSearchFailureListener(activity));
        }
    }

    public JoinGroupClickListener(HomeStudent activity) {
        this.activity = activity;
    }
}
