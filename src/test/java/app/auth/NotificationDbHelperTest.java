/*
 * Checks the notification database helper inside a Robolectric application. It makes two inserts,
 * reads the first row back column by column, and then deletes one group.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationDbHelperTest {
    @Test
    public void writesReadsAndDeletesRows() {
        NotificationDbHelper db = new NotificationDbHelper(RuntimeEnvironment.getApplication());
        assertTrue(db.insertNotification("g1", "hello", "1"));
        assertTrue(db.insertNotification("g2", "other", "3"));
        Cursor rows = db.getAllNotifications();
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        // Columns 1 to 3 hold the three insert arguments in order; column 0 is not checked.
        assertEquals("g1", rows.getString(1));
        assertEquals("hello", rows.getString(2));
        assertEquals("1", rows.getString(3));
        rows.close();

        // deleteGroup returns a count. Only the "g1" row matches, so one row goes and only the
        // "g2" row is left.
        assertEquals(Integer.valueOf(1), db.deleteGroup("g1"));
        rows = db.getAllNotifications();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("g2", rows.getString(1));
        rows.close();
    }
}
