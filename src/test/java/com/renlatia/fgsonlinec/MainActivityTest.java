/*
 * Builds MainActivity and checks that the first child of its root LinearLayout shows the app_name
 * string.
 */
package com.renlatia.fgsonlinec;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void showsItsLayout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The casts assume the root is a LinearLayout whose first child is a TextView; a different
        // layout fails with a ClassCastException rather than an assertion.
        LinearLayout root = (LinearLayout) content.getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), ((TextView) root.getChildAt(0)).getText().toString());
    }
}
