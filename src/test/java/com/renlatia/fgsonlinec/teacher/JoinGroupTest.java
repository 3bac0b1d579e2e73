/*
 * Robolectric tests of the join dialog on the teacher home. setUp saves teacher t1's profile in
 * preferences, starts GroupsCreated through GroupsCreatedTest.start and opens the dialog from the
 * menu. Groups of another teacher, o1, are written with their AllGroups entries. search and
 * sendRequest drive the dialog's code field, its Search and Send request button, and its result or
 * error views. membership reads both sides of a join back through GroupsCreatedTest.document, so
 * each test checks the teacher's copy and the owner's member entry together.
 */
package com.renlatia.fgsonlinec.teacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;
import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.model.GroupMapping;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Joining another teacher's group by its code, from the dialog of the teacher home. */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupTest {
    private GroupsCreated home;

    @Before
    public void setUp() throws Exception {
        TestHost.freshStore();
        TestHost.prefs().edit().putString("userId", "t1").putString("emailSaved", "t1@school.example").putString("schoolId", "school1")
                .putString("userName", "Anita Rao").putString("mobileNo", "9000000002").putString("member", "teacher").commit();
        home = GroupsCreatedTest.start();
        shadowOf(home).clickMenuItem(R.id.join);
    }

    /** A group of teacher o1 and its AllGroups entry, as NewGroup writes them; autoAccept is extra1. */
    static void ownersGroup(String id, String name, String status, String code, String codeRw, String autoAccept) {
        FirebaseFirestore store = FirebaseFirestore.getInstance();
        store.collection("Teachers").document("o1").collection("Groups").document(id)
                .set(new Group(name, name + " notes", "o1@school.example", "o1", code, codeRw, "100", "created", status, "", "", "quiz", "", "", ""));
        // The AllGroups entry gets a generated id and always the status "active", so a deactivated
        // group can be told apart only through its own group document.
        store.collection("AllGroups").document().set(new GroupMapping(id, "o1", code, codeRw, "100", "active", autoAccept, ""));
        TestHost.idle();
    }

    /** Types the code and taps Search: the found group's name and owner, or the error shown. */
    private String search(String code) {
        home.code.setText(code);
        home.done.performClick();
        TestHost.idle();
        // An error takes precedence; with neither an error nor a result shown, the helper returns
        // "nothing".
        if (home.errorText.getVisibility() == View.VISIBLE) {
            return home.errorText.getText().toString();
        }
        return home.resultLayout.getVisibility() == View.VISIBLE ? home.gname.getText() + " by " + home.gowner.getText() : "nothing";
    }

    /** Selects the found group and taps Send request; once sent, opens the dialog again. */
    private String sendRequest() {
        home.select.performClick();
        // After a group is selected, the same button turns into Send request.
        assertEquals("Send request", home.done.getText().toString());
        home.done.performClick();
        TestHost.idle();
        if (home.errorText.getVisibility() == View.VISIBLE) {
            return home.errorText.getText().toString();
        }
        // The dialog is opened again after a send, so the next search starts from a fresh dialog.
        shadowOf(home).clickMenuItem(R.id.join);
        return "sent";
    }

    /** "createdOrInvited/status" of the teacher's copy of the group and the status of the owner's member entry. */
    static String membership(String groupId) {
        DocumentSnapshot group = GroupsCreatedTest.document("Teachers/t1/Groups/" + groupId);
        DocumentSnapshot member = GroupsCreatedTest.document("Teachers/o1/Groups/" + groupId + "/Members/t1");
        return group.getString("createdOrInvited") + "/" + group.getString("status") + " member " + member.getString("status");
    }

    @Test
    public void aJoinRequestIsWrittenPendingOnBothSides() {
        ownersGroup("gP", "Physics", "active", "2100123", "8100045", "");

        // A read-write code of a group without auto-accept ends in requestReadWrite on both sides.
        assertEquals("Physics by o1@school.example", search("8100045"));
        assertEquals("sent", sendRequest());

        assertEquals("invitationPending/requestReadWrite member requestReadWrite", membership("gP"));
        DocumentSnapshot group = GroupsCreatedTest.document("Teachers/t1/Groups/gP");
        assertEquals("Physics", group.getString("name"));
        assertEquals("2100123", group.getString("groupCode"));
        assertEquals("8100045", group.getString("groupCodeRw"));
        assertEquals("quiz", group.getString("tag3"));
        DocumentSnapshot member = GroupsCreatedTest.document("Teachers/o1/Groups/gP/Members/t1");
        assertEquals("Anita Rao", member.getString("name"));
        assertEquals("teacher", member.getString("type"));
        assertEquals("9000000002", member.getString("mobileNo"));
        // A sent request returns to a restarted home screen.
        assertEquals(GroupsCreated.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codeRulesAndLookupOrder() {
        ownersGroup("gA", "Physics", "active", "2100111", "8100222", "");
        ownersGroup("gB", "Chemistry", "active", "8100222", "8100333", "");
        ownersGroup("gC", "History", "deactivated", "2100444", "8100555", "");
        ownersGroup("gD", "Biology", "active", "2100666", "8100777", "");
        // gD and gE share the read-only code 2100666, the case that asks the admin to change it.
        ownersGroup("gE", "Geology", "active", "2100666", "8100888", "");

        assertEquals("Enter group code", search("   "));
        // A six-digit code is rejected as invalid, as is a well-formed code that matches no group.
        assertEquals("Invalid group code", search("810022"));
        assertEquals("Invalid group code", search("8100999"));
        // a read-only code is found by the second lookup
        assertEquals("Physics by o1@school.example", search("2100111"));
        // the read-write codes are looked up first: Chemistry's read-only code is Physics' read-write one
        assertEquals("Physics by o1@school.example", search("8100222"));
        assertEquals("Chemistry by o1@school.example", search("8100333"));
        assertEquals("Group has been deactivated", search("2100444"));
        // A code found in more than one group is refused rather than resolved to one of them.
        assertEquals("Please ask group admin to change the group code", search("2100666"));

        search("2100111");
        sendRequest();
        assertEquals("Physics by o1@school.example", search("2100111"));
        // A second request for the same group is refused once the teacher holds a copy of it.
        assertEquals("Group already joined", sendRequest());
    }

    @Test
    public void anAutoAcceptingGroupAcceptsAtOnceReadOnlyCodesInactive() {
        ownersGroup("gQ", "Physics", "active", "2100111", "8100222", "yes");
        ownersGroup("gR", "Chemistry", "active", "2100333", "8100444", "yes");
        ownersGroup("gS", "Biology", "active", "2100555", "8100666", "");

        search("8100222");
        sendRequest();
        search("2100333");
        sendRequest();
        search("2100555");
        sendRequest();

        // With auto-accept, a read-write code is accepted as active and a read-only code as
        // inactive; without it, a read-only code stays a pending requestReadOnly.
        assertEquals("accepted/active member active", membership("gQ"));
        assertEquals("accepted/inactive member inactive", membership("gR"));
        assertEquals("invitationPending/requestReadOnly member requestReadOnly", membership("gS"));
    }
}
