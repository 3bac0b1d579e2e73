/*
 * Handles incoming push data messages. It parses a JSON array from the "extra" data field, keeps a
 * per-bucket unread count in a local notifications database, and uses the stored member role and
 * the message direction to decide whether to show a notification. Students react only to "TtoS"
 * messages; teachers react to "StoT" messages and to other messages they did not send themselves.
 * showNotification records the sender direction in the shared AppState singleton. When the app is
 * in front and pushKeepsScreen is "no", it broadcasts to NotificationBroadcastReceiver, which
 * reads the same AppState to pick the screen to open.
 */
package com.renlatia.fgsonlinec;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import app.auth.AppState;
import app.auth.NotificationDbHelper;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.ArrayList;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.app.NotificationCompat;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public SharedPreferences preferences;
    /**
     * Process-wide singleton shared with NotificationBroadcastReceiver, which reads the values
     * written here.
     */
    public AppState appState = AppState.INSTANCE;
    /**
     * Reloaded from preferences on every message.
     */
    public String joinedGroupIds= "";

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reset on every message, so only the teacher branch for non-StoT messages can leave it as
        // "yes".
        appState.ttosForTeacher = "no";
        // either student or teacher will read joined group ids to identify if message is meant for them
        joinedGroupIds = preferences.getString("groupsJoinedId","");

        // Expected to be a JSON array of objects, each with title, message, typeBucket, from and
        // sid strings.
        String extra = remoteMessage.getData().get("extra");
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<String> messages = new ArrayList<String>();
        ArrayList<String> typeBucketAy = new ArrayList<String>();
        ArrayList<String> fromAy = new ArrayList<String>();
        ArrayList<String> sidAy = new ArrayList<String>();
        try{
            // Malformed JSON, or a missing key in any element, drops the whole message, because
            // getString throws and the catch returns.
            JSONArray jar = new JSONArray(extra);
            for(int i = 0; i<jar.length();i++)
            {
                JSONObject jsonObject = jar.getJSONObject(i);
                titles.add(jsonObject.getString("title"));
                messages.add(jsonObject.getString("message"));
                typeBucketAy.add(jsonObject.getString("typeBucket"));
                fromAy.add(jsonObject.getString("from"));
                sidAy.add(jsonObject.getString("sid"));
            }
        }catch (Exception e ){
            e.printStackTrace();
            return;
        }
        // An empty array gives no notification, and when several elements arrive only the first
        // one is used.
        if(titles.isEmpty()) return;
        String title = titles.get(0);
        String message = messages.get(0);
        String from = fromAy.get(0);
        String typeBucket = typeBucketAy.get(0);
        String sid = sidAy.get(0);
        ArrayList<String> typeBucket_SavedData = new ArrayList<String>();
        ArrayList<String> unreadMessages_savedData = new ArrayList<String>();
        NotificationDbHelper NDB = new NotificationDbHelper(this);
        Cursor cursor_notif = NDB.getAllNotifications();
        // Column 1 holds the bucket and column 3 its unread count as a string; both lists share
        // indexes, so indexOf on one finds the matching count in the other.
        while(cursor_notif.moveToNext())
        {
            typeBucket_SavedData.add(cursor_notif.getString(1));
            unreadMessages_savedData.add(cursor_notif.getString(3));
        }
        cursor_notif.close();
        // if student
        if(preferences.getString("member","").equals("student"))
        {
            // Messages from other students, or any direction other than "TtoS", never notify a
            // student.
            if(!from.equals("TtoS")) {
                // student will only show notification if message from teachers, therefore return where from student
                return;
            }
            else
            {
                // if notification from teacher
                if(!typeBucket_SavedData.contains(typeBucket))
                {
                    // if notification is for first time
                    NDB.insertNotification(typeBucket, message, "1");
                    // showNotif
                    showNotification(title,message,from);
                }
                else
                {
                    // if record is present (check if user is present in the group though)
                    // then only send notification or update db
                    if(joinedGroupIds.contains(typeBucket)) {
                        // if student present in the group
                        NDB.deleteGroup(typeBucket); // delete the record
                        // The count was copied into the lists before the record was deleted, so it
                        // is still readable here; it must be a number string. For example, a saved
                        // "4" is stored again as "5".
                        int unreadMessagesInit = Integer.parseInt(unreadMessages_savedData.get(typeBucket_SavedData.indexOf(typeBucket)));
                        NDB.insertNotification(typeBucket, message, String.valueOf(unreadMessagesInit+1));
                        showNotification(title, message, from);
                    }
                }
            }
        }
        else if(preferences.getString("member","").equals("teacher"))
        {
            // if current user is teacher
            if(from.equals("StoT")) // when student send message
            {
                // if notification is sent by student
                if(!typeBucket_SavedData.contains(typeBucket))
                {
                    // if notification is for first time
                    NDB.insertNotification(typeBucket, message, "1");
                    // showNotif
                    showNotification(title,message,from);
                }
                else
                {
                    // if record is present (check if user is present in the group though)
                    // then only send notification or update db
                    if(joinedGroupIds.contains(typeBucket))
                    {
                        // if offical group present for the user
                        NDB.deleteGroup(typeBucket);
                        int unreadMessagesInit = Integer.parseInt(unreadMessages_savedData.get(typeBucket_SavedData.indexOf(typeBucket)));
                        NDB.insertNotification(typeBucket, message, String.valueOf(unreadMessagesInit+1));
                        showNotification(title, message, from);
                    }

                }
            }
            else
            {
                // Any non-StoT message whose sid equals the teacher's own userId is skipped, so
                // authors are not notified of their own posts.
                if(sid.equals(preferences.getString("userId",""))) {
                    // if teacher posted the message - don't show any notification
                        return;
                }
                if(!typeBucket_SavedData.contains(typeBucket))
                {
                    // if notification is for first time
                    NDB.insertNotification(typeBucket, message, "1");
                    // a teacher took this TtoS push: the receiver opens the teacher home
                    appState.ttosForTeacher = "yes";
                    // showNotif
                    showNotification(title,message,from);
                }
                else
                {
                    if(joinedGroupIds.contains(typeBucket)){
                        NDB.deleteGroup(typeBucket);
                        int unreadMessagesInit = Integer.parseInt(unreadMessages_savedData.get(typeBucket_SavedData.indexOf(typeBucket)));
                        NDB.insertNotification(typeBucket, message, String.valueOf(unreadMessagesInit+1));
                        // a teacher took this TtoS push: the receiver opens the teacher home
                        appState.ttosForTeacher = "yes";
                        showNotification(title, message, from);
                    }
                }
            }
        }
        else
        {
            // If noone is logged in!!
            return;
        }
        NDB.close();
    }

    /**
     * Records the sender, may jump straight to the matching screen, and then posts a high-priority
     * notification.
     */
    public final void showNotification(String title, String message, String from)
    {
        String channel_id = "channel01";
        // Must be set before the broadcast below, because the receiver reads it to choose the
        // screen.
        appState.pushFrom = from; // for hanlding notification click event
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        // Fills in this process's importance; foreground or visible counts as the user looking at
        // the app.
        ActivityManager.getMyMemoryState(appProcessInfo);
        boolean isForeground = appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;

        // While the app is visible and pushKeepsScreen is "no", the receiver is triggered at once
        // instead of waiting for a tap; the notification is still posted afterwards.
        if (isForeground && appState.pushKeepsScreen.equals("no")) {
            // let the receiver open the matching screen
            Intent intent=new Intent(getApplicationContext(), NotificationBroadcastReceiver.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getApplicationContext().sendBroadcast(intent);
        }

        NotificationChannel channel = new NotificationChannel(channel_id, "name", NotificationManager.IMPORTANCE_HIGH); //Set the importance level
        channel.setDescription("description");
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Creating a channel with an existing id does not add a second one, so this runs on every
        // message.
        notificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channel_id);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        // high priority
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // default sound, vibration and lights
        Notification notification = mBuilder.build();
        // The defaults are set on the built Notification to add the system sound, vibration and
        // lights.
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notification);

    }
}
