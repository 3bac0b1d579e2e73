/*
 * Finishes joining a group once the check for that group in the user's own group list completes.
 * If the entry already exists or the lookup failed, an error is shown and nothing is written.
 * Otherwise it derives the invitation status and member status from the auto-accept flag and from
 * whether the code starts with "2", then writes the user's copy of the group and the owner's
 * member entry in one batch. It reads the group fields, groupId, groupTeacherId and autoAccept
 * from the activity, so these must be set before the task completes; GroupsCreatedCompleteListener
 * handles the commit result.
 */
package app.groups;

import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.model.Member;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import util.AppUtils;

public final class GroupJoinListener implements OnCompleteListener<DocumentSnapshot>
{
    public final GroupsCreated activity;
    
    public final String groupCode;
    
    
    public GroupJoinListener(GroupsCreated activity, String groupCode)
    {
        this.activity = activity;
        this.groupCode = groupCode;
    }
    
    
    @Override
    public final void onComplete(Task<DocumentSnapshot> task)
    {
        if (task.isSuccessful())
        {
            DocumentSnapshot documentSnapshot = task.getResult();
            // When the group is already in the user's list, nothing is written and the user only sees a
            // message.
            if (documentSnapshot.exists())
            {
                activity.hideLoading();
                activity.errorText.setVisibility(View.VISIBLE);
                activity.errorText.setText("Group already joined");
            }
            else
            {
                String status;
                String invitationStatus;
                
                // autoAccept must not be null here, or equals throws; only the exact text "yes"
                // counts as auto-accept.
                if (activity.autoAccept.equals("yes"))
                {
                    // An auto-accepted join is accepted at once: a code starting with "2" gives
                    // inactive and any other code gives active, so "yes" with code "2481" gives
                    // accepted and inactive.
                    invitationStatus = "accepted";
                    
                    // The prefix test uses the code passed to this listener, not
                    // activity.groupCode, which is the value stored in the group.
                    if (groupCode.startsWith("2"))
                    {
                        status = "inactive";
                    }
                    else
                    {
                        status = "active";
                    }
                }
                else
                {
                    // Without auto-accept the invitation stays pending and the status records the
                    // request: a "2" code asks for read-only and others for read-write, so code
                    // "7013" gives invitationPending and requestReadWrite.
                    invitationStatus = "invitationPending";
                    
                    if (groupCode.startsWith("2"))
                    {
                        status = "requestReadOnly";
                    }
                    else
                    {
                        status = "requestReadWrite";
                    }
                }
                
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                
                WriteBatch batch = firestore.batch();
                
                // The same status goes into both the user's group copy and the member entry, so
                // the two records agree; the empty strings leave those fields blank.
                Group group = new Group(activity.groupName,
                                        activity.groupDescription,
                                        activity.createdByEmail,
                                        activity.createdById,
                                        activity.groupCode,
                                        activity.groupCodeRw,
                                        activity.groupCodePrefix,
                                        invitationStatus,
                                        status,
                                        "",
                                        "",
                                        activity.gtag3,
                                        "",
                                        "",
                                        "");
                
                // Member details come from the saved preferences; any missing key becomes an empty
                // string.
                Member member = new Member(activity.prefs.getString("userName", ""),
                                           activity.prefs.getString("emailSaved", ""),
                                           activity.prefs.getString("mobileNo", ""),
                                           "",
                                           activity.prefs.getString("member", ""),
                                           activity.prefs.getString("schoolId", ""),
                                           status,
                                           "",
                                           "",
                                           "",
                                           "");
                
                // The Teachers collection is the root from which AppUtils.userCollection builds
                // the path to the current user's Groups.
                CollectionReference teacherReference = firestore.collection("Teachers");
                
                // The group copy is stored under the current user's records, keyed by groupId.
                DocumentReference groupReference = AppUtils.userCollection(activity.prefs, "userId", "", teacherReference, "Groups")
                        .document(activity.groupId);
                
                // The member entry is stored under the group owner's record (groupTeacherId), keyed by
                // the current user's id.
                DocumentReference allReference = firestore.collection("Teachers").document(activity.groupTeacherId).collection("Groups").document(activity.groupId).collection("Members")
                        .document(activity.prefs.getString("userId", ""));
                
                // Both writes are in one batch, so either both records are saved or neither is.
                batch.set(groupReference, group);
                batch.set(allReference, member);
                
                // GroupsCreatedCompleteListener reopens the list on success or shows a retry
                // message on failure.
                batch.commit().addOnCompleteListener(new GroupsCreatedCompleteListener(activity));
            }
        }
        else
        {
            // The lookup failed; nothing is written.
            activity.hideLoading();
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText("Please try again");
        }
    }
}
