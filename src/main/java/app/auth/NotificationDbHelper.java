package app.auth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class NotificationDbHelper extends SQLiteOpenHelper {
    public NotificationDbHelper(Context context) {
        // The database file is named "notification", uses no cursor factory and has schema version
        // 1; raising this number triggers onUpgrade.
        super(context, "notification", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE notification_table");
        sb.append("(");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("GROUP_ID TEXT, ");
        sb.append("GROUP_MSG TEXT, ");
        sb.append("GROUP_MSG_COUNT TEXT");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    /**
     * Drops the table and recreates it with the same schema, so every stored notification is lost
     * on any version change.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS notification_table");
        db.execSQL(sb.toString());
        sb = new StringBuilder();
        sb.append("CREATE TABLE notification_table");
        sb.append("(");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("GROUP_ID TEXT, ");
        sb.append("GROUP_MSG TEXT, ");
        sb.append("GROUP_MSG_COUNT TEXT");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    public final boolean insertNotification(String group_id, String group_msg, String group_msg_count) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("GROUP_ID", group_id);
        contentValues.put("GROUP_MSG", group_msg);
        contentValues.put("GROUP_MSG_COUNT", group_msg_count);
        // insert returns the new row id, or -1 on failure, and that value becomes the boolean
        // result.
        long result = sqLiteDatabase.insert("notification_table", null, contentValues);
        return result != -1L;
    }

    public final Cursor getAllNotifications() {
        SQLiteDatabase db = getWritableDatabase();
        // Returns an open cursor over all rows in no guaranteed order; the caller must close it.
        Cursor res = db.rawQuery("select * from notification_table", null);
        return res;
    }

    public final Integer deleteGroup(String id) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("GROUP_ID");
        sb.append(" = ?");
        // Deletes every row whose GROUP_ID matches, passing id as a bound argument, and returns
        // how many rows were removed, which is 0 when none match.
        int deletedRows = sqLiteDatabase.delete("notification_table", sb.toString(), new String[]{
                id
        });
        return deletedRows;
    }
}
