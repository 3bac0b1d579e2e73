/*
 * Drives the group creator's members page through shared helpers. seedGroup writes a group and its
 * members to Firestore, start opens the screen, and list gives the screen's list. Each test taps a
 * row by adapter position and answers the dialog that appears. It then checks the documents
 * written, the next activity started and the toast shown. Because rows are read by position, the
 * seeded order decides which row is the request.
 */
package app.group.callback;

import static com.renlatia.fgsonlinec.TestHost.dialogMessage;
import static com.renlatia.fgsonlinec.TestHost.idle;
import static com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupTest.ME;
import static com.renlatia.fgsonlinec.TestHost.answer;
import static com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupTest.list;
import static com.renlatia.fgsonlinec.TestHost.doc;
import static com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupTest.seedGroup;
import static com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupTest.started;
import static com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupSingleMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The members page of the creator's group screen: list, search, join requests. */
@RunWith(RobolectricTestRunner.class)
public class MembersFragmentTest {

    /**
     * Returns the text of one view in a row. The row must already be bound, since
     * findViewHolderForAdapterPosition gives null otherwise.
     */
    private static String row(TeacherSingleGroup activity, int position, int id) {
        return ((TextView) list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void tap(TeacherSingleGroup activity, int position) {
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs posted work so the click's dialog or started activity exists before the test checks
        // it.
        idle();
    }

    @Test
    public void listsMembersAndSearchesThem() throws Exception {
        String groupId = seedGroup(true);
        TeacherSingleGroup activity = start(groupId, "");

        // The seeded group gives four rows: the header counts two of each kind, row 2 is a muted
        // member and row 3 is a pending join request.
        assertEquals(4, list(activity).getAdapter().getItemCount());
        assertEquals("Participants (4, 2T and 2S)", ((TextView) activity.findViewById(R.id.participants)).getText().toString());
        assertEquals("Mina Das", row(activity, 0, R.id.name));
        assertEquals("Muted", row(activity, 2, R.id.status));
        assertEquals("Request to join", row(activity, 3, R.id.status));

        activity.findViewById(R.id.search).performClick();
        ((MaterialSearchView) activity.findViewById(R.id.search_view)).setQuery("mina", false);
        // The filtered count is polled rather than read at once, because the list updates only
        // after the query is set.
        TestHost.waitFor(() -> list(activity).getAdapter().getItemCount() == 1);

        // The row found by the search still knows its member and the time it joined.
        tap(activity, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherSingleGroupSingleMember.class.getName(), details.getComponent().getClassName());
        assertEquals("s1", details.getStringExtra("documentId"));
        assertEquals(groupId, details.getStringExtra("groupId"));
        assertEquals("student", details.getStringExtra("type"));
        // The expected time is formatted with the same pattern in the JVM's default zone, so the
        // check holds in any zone.
        assertEquals(new SimpleDateFormat("dd MMM yy 'at' hh:mm a").format(new Date(400000L)), details.getStringExtra("time"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptsARequest() throws Exception {
        String groupId = seedGroup(true);
        TeacherSingleGroup activity = start(groupId, "");

        tap(activity, 3);
        assertEquals("Accept request?", dialogMessage());
        // The positive button accepts the request. Both the student's own group entry and the
        // member entry under the creator's group must change.
        answer(AlertDialog.BUTTON_POSITIVE);

        assertEquals("inactive", doc("Students/s2/Groups/" + groupId).getString("status"));
        assertEquals("accepted", doc("Students/s2/Groups/" + groupId).getString("createdOrInvited"));
        assertEquals("inactive", doc("Teachers/" + ME + "/Groups/" + groupId + "/Members/s2").getString("status"));
        // Accepting reopens the group screen with its code prefix and closes this one.
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherSingleGroup.class.getName(), again.getComponent().getClassName());
        assertEquals("AB", again.getStringExtra("groupCodePrefix"));
        assertEquals("Request accepted.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletesARequest() throws Exception {
        String groupId = seedGroup(true);
        TeacherSingleGroup activity = start(groupId, "");

        tap(activity, 3);
        // The neutral button deletes only the request; the other member, s1, must stay.
        answer(AlertDialog.BUTTON_NEUTRAL);

        assertFalse(doc("Teachers/" + ME + "/Groups/" + groupId + "/Members/s2").exists());
        assertTrue(doc("Teachers/" + ME + "/Groups/" + groupId + "/Members/s1").exists());
        assertEquals(TeacherSingleGroup.class.getName(), started(activity));
        assertEquals("Request deleted.", ShadowToast.getTextOfLatestToast());
    }
}
