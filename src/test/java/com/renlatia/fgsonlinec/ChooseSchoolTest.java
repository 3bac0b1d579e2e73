/*
 * Drives the school picker under Robolectric. Schools are seeded with put, and ChooseSchool is
 * built either on its own or from the Intent that LoginActivity's create-account form starts. rows
 * reads back what the RecyclerView shows, joining each row's name text and second line with " | ",
 * so expectations read "School | City (pin), State". The pick returns through the caller's resume,
 * so the second test pauses and resumes LoginActivity before checking its fields.
 */
package com.renlatia.fgsonlinec;

import static com.renlatia.fgsonlinec.OnLaunchTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooseSchoolTest {
    /**
     * Forces an exact 1080x1920 measure and layout so the RecyclerView creates and binds its child
     * rows; without that pass getChildCount stays 0. Only rows that fit on that screen are
     * collected, which is enough for the two or three schools these tests seed.
     */
    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " | " + ((TextView) row.findViewById(R.id.email)).getText());
        }
        return rows;
    }

    @Test
    public void aSchoolAddedAfterTheScreenCameBackIsListedOnce() throws Exception {
        installed();
        ActivityController<ChooseSchool> choose = Robolectric.buildActivity(ChooseSchool.class).setup();
        TestHost.idle();
        // Takes the screen to the background and back before the new school is put, so the row
        // count shows whether the return made it appear twice. The expected 2 are River View plus
        // the Green Valley School row, which the test does not put itself.
        choose.pause().stop().restart().start().resume();
        TestHost.idle();
        put("Schools", "rv3030", "name", "River View School", "city", "Pune", "pinCode", "411003",
                "state", "Maharashtra", "status", "active");
        List<String> all = rows(choose.get().findViewById(R.id.lv));
        assertEquals(2, all.size());
        assertTrue(all.contains("River View School | Pune (411003), Maharashtra"));
    }

    @Test
    public void activeSchoolsAreListedFilteredAndThePickReachesTheCaller() throws Exception {
        installed();
        put("Schools", "hs2020", "name", "Hill Side Academy", "city", "Nagpur", "pinCode", "440001",
                "state", "Maharashtra", "status", "active");
        // Inactive, so it must not be listed: the 2 rows expected below are Hill Side and Green
        // Valley.
        put("Schools", "new1", "name", "New School", "city", "Pune", "pinCode", "411002",
                "state", "Maharashtra", "status", "inactive");
        ActivityController<LoginActivity> caller = Robolectric.buildActivity(LoginActivity.class).setup();
        // Opens create account, then taps the school field, which starts ChooseSchool; that Intent
        // is reused so the picker runs as the caller launched it.
        tap(caller.get(), R.id.tv2);
        tap(caller.get(), R.id.school);
        Intent intent = shadowOf(caller.get()).getNextStartedActivity();
        ChooseSchool choose = Robolectric.buildActivity(ChooseSchool.class, intent).setup().get();
        TestHost.idle();
        RecyclerView list = choose.findViewById(R.id.lv);
        List<String> all = rows(list);
        assertEquals(2, all.size());
        assertTrue(all.contains("Green Valley School | Pune (411001), Maharashtra"));

        ((MaterialSearchView) choose.findViewById(R.id.search_view)).setQuery("nagpur", false);
        TestHost.waitFor(() -> rows(list).size() == 1);
        assertEquals("Hill Side Academy | Nagpur (440001), Maharashtra", rows(list).get(0));
        list.getChildAt(0).performClick();
        assertTrue(choose.isFinishing());

        caller.pause().resume();
        assertEquals("Hill Side Academy", caller.get().schoolInput.getText().toString());
        assertEquals("hs2020", caller.get().schoolId);
    }
}
