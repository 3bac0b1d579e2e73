/*
 * Walks the school sign-up form through its checks in the order the activity makes them, then
 * through an OTP round. The local server sends the code by SMS to the entered mobile number. A
 * wrong code is refused, and the right one uploads the school and saves it to Firestore as
 * inactive. The helpers come from OnLaunchTest by static import.
 */
package com.renlatia.fgsonlinec;

import static com.renlatia.fgsonlinec.OnLaunchTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.google.firebase.firestore.DocumentSnapshot;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AddSchoolTest {
    @Test
    public void schoolIsUploadedAndSavedInactiveAfterTheOtp() throws Exception {
        installed();
        AddSchool add = Robolectric.buildActivity(AddSchool.class).setup().get();
        tap(add, R.id.submit);
        // With every field empty, the name check fails first.
        assertEquals("Enter school name", snack(add));
        type(add, R.id.name, "Lake View School");
        type(add, R.id.city, "Nashik");
        type(add, R.id.state, "Maharashtra");
        type(add, R.id.email, "office@lakeview");
        tap(add, R.id.submit);
        // The first email is rejected. Once a valid one is entered, the next failure is the
        // contact person's name.
        assertEquals("Invalid email ID", snack(add));
        type(add, R.id.email, "office@lakeview.example");
        type(add, R.id.address, "2 Lake Road");
        tap(add, R.id.submit);
        assertEquals("Enter contact person's name", snack(add));
        type(add, R.id.person, "R. Kulkarni");
        type(add, R.id.mobile, "9300000001");
        tap(add, R.id.submit);

        // The OTP is sent asynchronously, so the test waits on the activity's otpSent flag.
        TestHost.waitFor(() -> add.otpSent);
        assertEquals(View.VISIBLE, add.findViewById(R.id.resend_otp).getVisibility());
        type(add, R.id.otp, "x");
        tap(add, R.id.submit);
        assertEquals("OTP is not valid.", TestHost.dialogMessage());
        // Counted before the valid OTP is entered, so the new upload is the one at this index.
        int uploads = LocalServer.uploads().size();
        type(add, R.id.otp, LocalServer.lastSms("9300000001").otp);
        tap(add, R.id.submit);
        TestHost.waitFor(() -> "Your school details has been saved. We will contact you within 48 hours on the entered mobile number."
                .equals(TestHost.dialogMessage()));

        JSONObject sent = LocalServer.uploads().get(uploads).data.getJSONObject(0);
        assertEquals("Lake View School", sent.getString("SchoolName"));
        // The uploaded address joins address, city and state with ", ".
        assertEquals("2 Lake Road, Nashik, Maharashtra", sent.getString("Address"));
        assertEquals("R. Kulkarni", sent.getString("officerName"));
        List<DocumentSnapshot> saved = find("Schools", "email", "office@lakeview.example");
        assertEquals("inactive", saved.get(0).getString("status"));
        assertEquals("Nashik", saved.get(0).getString("city"));
        // Pressing OK on the final dialog closes the screen.
        assertEquals("Ok", click(AlertDialog.BUTTON_POSITIVE));
        assertTrue(add.isFinishing());
    }
}
