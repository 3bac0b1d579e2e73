package app.groups;

import android.view.View;

import com.renlatia.fgsonlinec.teacher.GroupsCreated;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Looks up a group code, falling back to the "AllGroups" collection when the first query finds
 * nothing.
 */
public final class GroupCodeQueryListener implements a5.f_2
{
    public final GroupsCreated activity;
    public final String groupCode;
    
    
    public GroupCodeQueryListener(GroupsCreated activity, String code)
    {
        this.activity = activity;
        this.groupCode = code;
    }
    
    
    @Override
    public final void c(Object result)
    {
        v6.t_2 snapshots = (v6.t_2) result;
        
        if (snapshots.p().size() == 0)
        {
            GroupsCreated activity = this.activity;
            String groupCode = this.groupCode;
            
            v6.c_2 groupReference = FirebaseFirestore.getInstance().b("AllGroups");
            
            // The second query's result goes to GroupCodeResultListener, which reports "Invalid
            // group code" if it also finds nothing.
            a5.i_2<v6.t_2> query = groupReference.l("groupCode", groupCode).d();
            a5.f_2 listener = new GroupCodeResultListener(activity);
            query.i(a5.k_2.a, listener);
            
            query.f(new GroupsCreatedErrorListener(activity));
        }
        else if (snapshots.p().size() == 1)
        {
            activity.groupKey = snapshots.p().get(0).e("teacherId");
            activity.groupTitle = snapshots.p().get(0).e("groupId");
            // "extra1" becomes groupOwner, which GroupJoinListener compares with "yes".
            activity.groupOwner = snapshots.p().get(0).e("extra1");
            activity.fetchGroup(activity.groupKey, activity.groupTitle);
        }
        else
        {
            // More than one match makes the code ambiguous, so nothing is fetched.
            activity.hideLoading();
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText("Please ask group admin to change the group code");
        }
    }
}
