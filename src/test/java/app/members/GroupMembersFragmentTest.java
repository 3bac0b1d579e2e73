/*
 * Drives the sub-admin's members page, whose group belongs to another teacher, CREATOR. Every
 * member document the page changes therefore lives under that teacher's path. seedGroup writes a
 * group of three members. start returns an ActivityController, so a test can also pause and resume
 * the screen. list lays the list out before any row is read. The tests cover listing and search,
 * accepting or deleting a request, rows that only show a dialog, and returning to the screen.
 */
package app.members;

import static com.renlatia.fgsonlinec.TestHost.dialogMessage;
import static com.renlatia.fgsonlinec.TestHost.idle;
import static com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdminTest.CREATOR;
import static com.renlatia.fgsonlinec.TestHost.answer;
import static com.renlatia.fgsonlinec.TestHost.doc;
import static com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdminTest.member;
import static com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdminTest.seedGroup;
import static com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdminTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.AppState;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupSingleMember;
import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The members page of the sub-admin's group screen: list, search, requests and member details. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersFragmentTest {

    /**
     * Measures and lays the list out at a fixed 480 by 1600 on every call, so view holders exist
     * for the rows read next. Call it again after the data changes.
     */
    private static RecyclerView list(TeacherSingleGroupSubAdmin activity) {
        RecyclerView list = activity.findViewById(R.id.lv);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Lays the list out again before the click, then runs posted work so the result can be
     * checked.
     */
    private static void tap(TeacherSingleGroupSubAdmin activity, int position) {
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void listsMembersAndSearchesThem() throws Exception {
        String groupId = seedGroup(true);
        TeacherSingleGroupSubAdmin activity = start(groupId, "", null).get();
        RecyclerView list = list(activity);

        // There are three seeded members: row 0 is the sub-admin and row 2 is the student with a
        // pending request.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Participants (3, 1T and 2S)", ((TextView) activity.findViewById(R.id.participants)).getText().toString());
        assertEquals("Ravi Sub", row(list, 0, R.id.name));
        assertEquals("Student, 98100", row(list, 2, R.id.email));
        assertEquals("Request to join", row(list, 2, R.id.status));

        activity.findViewById(R.id.search).performClick();
        MaterialSearchView search = activity.findViewById(R.id.search_view);
        // Opening search also hides the view R.id.ll, which is checked next.
        assertTrue(search.isSearchOpen());
        assertEquals(View.GONE, activity.findViewById(R.id.ll).getVisibility());
        search.setQuery("mina", false);
        // Calls list(activity) again because the adapter's contents change with the query.
        TestHost.waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals("Mina Das", row(list(activity), 0, R.id.name));

        // The row found by the search still knows its member.
        tap(activity, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherSingleGroupSingleMember.class.getName(), details.getComponent().getClassName());
        assertEquals("s1", details.getStringExtra("documentId"));
        assertEquals(groupId, details.getStringExtra("groupId"));
        assertEquals("student", details.getStringExtra("type"));
        // Only the date part of the formatted join time is checked, not the clock time.
        assertTrue(details.getStringExtra("time").startsWith("10 Jun 24 at "));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptsARequest() throws Exception {
        String groupId = seedGroup(true);
        TeacherSingleGroupSubAdmin activity = start(groupId, "", null).get();

        tap(activity, 2);
        assertEquals("Accept request?", dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);

        assertEquals("inactive", doc("Students/s2/Groups/" + groupId).getString("status"));
        assertEquals("accepted", doc("Students/s2/Groups/" + groupId).getString("createdOrInvited"));
        // Accepting writes under the creator's group path, not the sub-admin's.
        assertEquals("inactive", doc("Teachers/" + CREATOR + "/Groups/" + groupId + "/Members/s2").getString("status"));
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherSingleGroupSubAdmin.class.getName(), again.getComponent().getClassName());
        // The screen is reopened with the creator's id as an extra.
        assertEquals(CREATOR, again.getStringExtra("groupCreatedById"));
        assertEquals("Request accepted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesARequest() throws Exception {
        String groupId = seedGroup(true);
        TeacherSingleGroupSubAdmin activity = start(groupId, "", null).get();

        tap(activity, 2);
        answer(AlertDialog.BUTTON_NEUTRAL);

        // The neutral button deletes the request's member document under the creator's group, and
        // the screen is then reopened.
        assertFalse(doc("Teachers/" + CREATOR + "/Groups/" + groupId + "/Members/s2").exists());
        assertEquals(TeacherSingleGroupSubAdmin.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Request deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsOfTheSubAdminOrOfADeactivatedGroupOnlyExplain() throws Exception {
        TeacherSingleGroupSubAdmin activity = start(seedGroup(true), "", null).get();

        // Row 0 is the sub-admin. Tapping it only explains how to leave the group and opens
        // nothing.
        tap(activity, 0);
        assertEquals("Please go to the previous page in case you want to leave the group.", dialogMessage());

        // Sets groupStatus directly on the shared AppState. Once the group is deactivated, a
        // request row also only shows a dialog.
        AppState.INSTANCE.groupStatus = "deactivated";
        tap(activity, 2);
        assertEquals("Group is deactivated.", dialogMessage());
        // Neither tap started an activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void returningToTheScreenDoesNotRepeatRows() throws Exception {
        String groupId = seedGroup(true);
        ActivityController<TeacherSingleGroupSubAdmin> controller = start(groupId, "", null);
        // Stops and restarts the screen, as a user leaving and returning would.
        controller.pause().stop();
        controller.restart().start().resume();
        idle();

        // A member written after the restart must reach the list exactly once.
        member(groupId, "s3", "Zoya Khan", "student", "active", "", 400);
        idle();

        // Three seeded members plus the new one give four rows and three students. A repeated
        // delivery would push these counts higher.
        assertEquals(4, list(controller.get()).getAdapter().getItemCount());
        assertEquals("Participants (4, 1T and 3S)", ((TextView) controller.get().findViewById(R.id.participants)).getText().toString());
    }
}
