/*
 * Opens the home screen that matches the last push. It is triggered by the broadcast from
 * MyFirebaseMessagingService and reads the pushFrom and ttosForTeacher values written there into
 * AppState. It then starts HomeStudent or GroupsCreated in a fresh task, and does nothing unless
 * the "loggedIn" preference is "yes".
 */
package com.renlatia.fgsonlinec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.auth.AppState;

import com.renlatia.fgsonlinec.student.HomeStudent;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public NotificationBroadcastReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // set intent to go to group view
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(preferences.getString("loggedIn","").equals("yes")) {
            // Only a "TtoS" push received as a student (ttosForTeacher "no") leads to the student
            // home; "StoT" pushes and "TtoS" pushes taken by a teacher fall through to the teacher
            // screen.
            if(AppState.INSTANCE.pushFrom.equals("TtoS")){
                if(AppState.INSTANCE.ttosForTeacher.equals("no")) {
                    // goto home student buckets
                    Intent intent_student_buk = new Intent();
                    intent_student_buk.setClassName(context.getPackageName(), HomeStudent.class.getName());
                    intent_student_buk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // NEW_TASK is required to start an activity from a receiver's context, and
                    // CLEAR_TASK then makes the target the only activity in its task.
                    intent_student_buk.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent_student_buk.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(intent_student_buk);
                    // Returning here keeps the teacher intent below from also being started.
                    return;
                }
            }
            // goto home teacher buckets
            Intent staffIntent = new Intent();
            staffIntent.setClassName(context.getPackageName(), GroupsCreated.class.getName());
            staffIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            staffIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            staffIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(staffIntent);
        }
    }
}
