/*
 * Checks the teacher's account screen under Robolectric. setUp resets the store, seeds the
 * preferences and the Teachers/t1 document, and idles so that data is in place. The test then
 * builds the screen, reads the three shown fields and takes the edit-name dialog through a blank
 * entry and a valid one.
 */
package com.renlatia.fgsonlinec.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The teacher's account: what it shows, and editing the name. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAccountTest {
    @Before
    public void setUp() throws Exception {
        TestHost.freshStore();
        // commit() writes the preferences synchronously, so the values are on disk before the
        // activity reads them.
        TestHost.prefs().edit().putString("userId", "t1").putString("userName", "Anita Rao")
                .putString("emailSaved", "t1@school.example").putString("mobileNo", "9000000002").commit();
        FirebaseFirestore.getInstance().collection("Teachers").document("t1").set(Collections.singletonMap("name", "Anita Rao"));
        TestHost.idle();
    }

    private static String text(TeacherAccount account, int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountAndSavesTheEditedNameCapitalised() {
        TeacherAccount account = Robolectric.buildActivity(TeacherAccount.class).setup().get();
        // Joining the three fields with "|" checks them in one assertion, and a failure shows all
        // three values.
        assertEquals("Anita Rao|t1@school.example|9000000002", text(account, R.id.name1) + "|" + text(account, R.id.email1) + "|" + text(account, R.id.mobile1));

        account.findViewById(R.id.edit).performClick();
        // A value of spaces only must count as empty, so the name is expected to be trimmed before
        // it is checked.
        account.editname.setText("   ");
        account.done.performClick();
        assertEquals(View.VISIBLE, account.errorText.getVisibility());
        assertEquals("Enter your name", account.errorText.getText().toString());
        // Typing again is expected to hide the error at once, before done is pressed again.
        account.editname.setText("john o'neil-smith");
        assertEquals(View.GONE, account.errorText.getVisibility());
        account.done.performClick();
        TestHost.idle();

        // Every word part is capitalised, including after an apostrophe or a hyphen: "john
        // o'neil-smith" becomes "John O'Neil-Smith" in both Firestore and the preferences.
        assertEquals("John O'Neil-Smith", GroupsCreatedTest.document("Teachers/t1").getString("name"));
        assertEquals("John O'Neil-Smith", TestHost.prefs().getString("userName", ""));
        assertFalse(account.editDialog.isShowing());
        // A successful save opens the group list and finishes this screen.
        assertEquals(GroupsCreated.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertTrue(account.isFinishing());
    }
}
