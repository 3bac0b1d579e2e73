package app.groups;

import android.view.View;

import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.model.Member;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import util.AppUtils;

/**
 * Handles the membership lookup for a group code: it reports an existing membership, or else
 * writes the group and member documents.
 */
public final class GroupJoinListener implements a5.d<v6.h>
{
    public final GroupsCreated activity;
    
    public final String groupCode;
    
    
    public GroupJoinListener(GroupsCreated activity, String groupCode)
    {
        this.activity = activity;
        this.groupCode = groupCode;
    }
    
    
    @Override
    public final void a(a5.i_2<v6.h> task)
    {
        if (task.q())
        {
            v6.h documentSnapshot = task.m();
            // When documentSnapshot.a() is true, nothing is written and the user only sees a
            // message.
            if (documentSnapshot.a())
            {
                GroupsCreated activity = this.activity;
                activity.hideLoading();
                activity.errorText.setVisibility(View.VISIBLE);
                activity.errorText.setText("Group already joined");
            }
            else
            {
                GroupsCreated activity = this.activity;
                String groupCode = this.groupCode;
                
                String status;
                String invitationStatus;
                
                // Only the exact value "yes" counts as owner. An owner joins with "accepted";
                // anyone else gets "invitationPending".
                if (activity.groupOwner.equals("yes"))
                {
                    invitationStatus = "accepted";
                    
                    // A code starting with "2" selects the read-only variant. For example, an
                    // owner with "2..." gets "inactive", while a non-owner with "1..." gets
                    // "requestReadWrite".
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
                
                v6.a0_2 batch = firestore.a();
                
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
                                        activity.groupTag,
                                        "",
                                        "",
                                        "");
                
                // The member record carries the same status as the group record, so both sides
                // agree.
                Member member = new Member(activity.preferences.getString("userName", ""),
                                           activity.preferences.getString("emailSaved", ""),
                                           activity.preferences.getString("mobileNo", ""),
                                           "",
                                           activity.preferences.getString("member", ""),
                                           activity.preferences.getString("schoolId", ""),
                                           status,
                                           "",
                                           "",
                                           "",
                                           "");
                
                v6.c_2 teacherReference = firestore.b("Teachers");
                
                // The group copy is stored under the current user's records, keyed by groupTitle.
                DocumentReference groupReference = AppUtils.userSubcollection(activity.preferences, "userId", "", teacherReference, "Groups")
                        .p(activity.groupTitle);
                
                // The member entry is stored under the group owner's record (groupKey), keyed by
                // the current user's id.
                DocumentReference allReference = firestore.b("Teachers").p(activity.groupKey).collection("Groups").p(activity.groupTitle).collection("Members")
                        .p(activity.preferences.getString("userId", ""));
                
                // Both writes go through one object and are submitted by the single call below.
                batch.h(groupReference, group);
                batch.h(allReference, member);
                
                batch.c().c(new GroupsCreatedCompleteListener(activity));
            }
        }
        else
        {
            // The lookup branch where task.q() is false; nothing is written.
            GroupsCreated activity = this.activity;
            activity.hideLoading();
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText("Please try again");
        }
    }
}
