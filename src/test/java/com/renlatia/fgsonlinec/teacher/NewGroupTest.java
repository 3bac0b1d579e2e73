/*
 * Robolectric tests of the NewGroup form. setUp empties the store and saves teacher t1 in
 * preferences; create fills and submits the form and returns its error or "sent". A successful
 * creation is checked through the shared Indexing counter, the teacher's Groups collection, the
 * group's AllGroups entry found by groupId, and the home screen it starts. The last test searches
 * for the new group's codes from another teacher's join dialog. query and queryMine collect
 * results through a one-element array that stays null if the read has not succeeded when idle
 * returns.
 */
package com.renlatia.fgsonlinec.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Creating a group: the form's rules, the counter, the group with its codes and its AllGroups entry. */
@RunWith(RobolectricTestRunner.class)
public class NewGroupTest {
    @Before
    public void setUp() throws Exception {
        TestHost.freshStore();
        TestHost.prefs().edit().putString("userId", "t1").putString("emailSaved", "t1@school.example")
                .putString("displayName", "Green Valley School").commit();
    }

    static String create(NewGroup form, String name, String description) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.description)).setText(description);
        form.findViewById(R.id.create).performClick();
        TestHost.idle();
        TextView error = form.findViewById(R.id.error);
        // A validation error stays visible, so "sent" means no error was shown, not that a write
        // succeeded.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "sent";
    }

    static QuerySnapshot query(String collection, String field, String value) {
        final QuerySnapshot[] result = new QuerySnapshot[1];
        FirebaseFirestore.getInstance().collection(collection).whereEqualTo(field, value).get().addOnSuccessListener(snapshot -> result[0] = snapshot);
        TestHost.idle();
        return result[0];
    }

    @Test
    public void aNewGroupIsCountedCodedMappedAndListed() {
        NewGroup form = Robolectric.buildActivity(NewGroup.class).setup().get();
        ((Switch) form.findViewById(R.id.switch2)).setChecked(true);
        assertEquals("sent", create(form, "Chess Club", "Openings and endgames"));

        // The counter reads "100" before any group and "101" after one creation, so each
        // successful creation advances it by one.
        assertEquals("101", GroupsCreatedTest.document("Indexing/SXJcNdEXZmLe91RErvXO").getString("index"));
        QuerySnapshot mine = queryMine();
        assertEquals(1, mine.size());
        DocumentSnapshot group = mine.getDocuments().get(0);
        assertEquals("Chess Club", group.getString("name"));
        assertEquals("Openings and endgames", group.getString("description"));
        assertEquals("t1@school.example", group.getString("createdByEmail"));
        assertEquals("created/active/quiz/100", group.getString("createdOrInvited") + "/" + group.getString("status") + "/" + group.getString("tag3") + "/" + group.getString("groupCodePrefix"));
        String code = group.getString("groupCode");
        String codeRw = group.getString("groupCodeRw");
        // The read-only code is "2100" followed by five digits starting with 1 to 9; the
        // read-write code is "8100" followed by four or five digits.
        assertTrue(code, code.matches("2100[1-9][0-9]{4}"));
        assertTrue(codeRw, codeRw.matches("8100[0-9]{4,5}"));
        // The two suffixes differ by between 100 and 999; for suffixes 10601 and 10101 the
        // difference is 500, which passes.
        int drawn = Integer.parseInt(code.substring(4)) - Integer.parseInt(codeRw.substring(4));
        assertTrue(String.valueOf(drawn), drawn >= 100 && drawn <= 999);

        QuerySnapshot mapping = query("AllGroups", "groupId", group.getId());
        assertEquals(1, mapping.size());
        DocumentSnapshot entry = mapping.getDocuments().get(0);
        // The mapping carries the same codes as the group with an empty extra1, so join requests
        // to it are not accepted at once.
        assertEquals(Arrays.asList("t1", code, codeRw, "100", "active", ""), Arrays.asList(entry.getString("teacherId"),
                entry.getString("groupCode"), entry.getString("groupCodeRw"), entry.getString("groupCodePrefix"), entry.getString("status"), entry.getString("extra1")));

        Intent home = shadowOf(form).getNextStartedActivity();
        assertEquals(GroupsCreated.class.getName(), home.getComponent().getClassName());
        // The form finishes after starting the home screen, which then lists the new group.
        assertTrue(form.isFinishing());
        assertEquals(Arrays.asList("Chess Club|Openings and endgames||"), GroupsCreatedTest.rows(GroupsCreatedTest.start()));
    }

    static QuerySnapshot queryMine() {
        final QuerySnapshot[] result = new QuerySnapshot[1];
        FirebaseFirestore.getInstance().collection("Teachers").document("t1").collection("Groups").get().addOnSuccessListener(snapshot -> result[0] = snapshot);
        TestHost.idle();
        return result[0];
    }

    @Test
    public void nameAndDescriptionAreRequiredAndTheSwitchSetsTheType() {
        NewGroup form = Robolectric.buildActivity(NewGroup.class).setup().get();
        assertEquals("Name is required", create(form, "  ", "Openings"));
        assertEquals("Description is required", create(form, "Chess Club", ""));
        // Failed validation writes nothing, so the counter is still at 100.
        assertEquals("100", GroupsCreatedTest.document("Indexing/SXJcNdEXZmLe91RErvXO").getString("index"));

        Switch quiz = form.findViewById(R.id.switch2);
        quiz.setChecked(true);
        // Turning the switch on and then off leaves tag3 empty, so the type follows the switch's
        // final state.
        quiz.setChecked(false);
        assertEquals("sent", create(form, "Chess Club", "Openings"));
        assertEquals("", queryMine().getDocuments().get(0).getString("tag3"));
    }

    @Test
    public void theCodesOfANewGroupFindItInTheJoinDialog() {
        NewGroup form = Robolectric.buildActivity(NewGroup.class).setup().get();
        create(form, "Chess Club", "Openings");
        DocumentSnapshot group = queryMine().getDocuments().get(0);

        // Searching as another teacher, t2, keeps the owner's own copy of the group out of the
        // lookup.
        TestHost.prefs().edit().putString("userId", "t2").commit();
        GroupsCreated home = GroupsCreatedTest.start();
        shadowOf(home).clickMenuItem(R.id.join);
        for (String code : new String[]{group.getString("groupCodeRw"), group.getString("groupCode")}) {
            // The name is cleared before each search, so a name left from the previous code can't
            // satisfy the check.
            home.gname.setText("");
            home.code.setText(code);
            home.done.performClick();
            TestHost.idle();
            assertEquals(code, "Chess Club", home.gname.getText().toString());
        }
    }
}
