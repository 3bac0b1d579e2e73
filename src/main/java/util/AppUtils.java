package util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.firebase.firestore.CollectionReference;

import java.io.File;

/** The app's small shared helpers. */
public class AppUtils {
    protected AppUtils() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder builder(String start) {
        return newBuilder(start);
    }

    public static StringBuilder builderOf(String start) {
        return newBuilder(start);
    }

    public static StringBuilder newStringBuilder(String start) {
        return newBuilder(start);
    }

    public static StringBuilder startText(String start) {
        return newBuilder(start);
    }

    public static StringBuilder buildText(String start) {
        return newBuilder(start);
    }

    public static StringBuilder createStringBuilder(String start) {
        return newBuilder(start);
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean exists(String path) {
        return fileExists(path);
    }

    public static String textOf(EditText input) {
        return input.getText().toString().trim();
    }

    public static String getTextValue(EditText input) {
        return textOf(input);
    }

    public static String readText(EditText input) {
        return textOf(input);
    }

    public static String getTrimmedText(EditText input) {
        return textOf(input);
    }

    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void savePreference(SharedPreferences prefs, String key, String value) {
        putString(prefs, key, value);
    }

    public static void showAlert(AlertDialog.Builder builder, String message, boolean cancelable, String button,
                                 DialogInterface.OnClickListener listener) {
        builder.setMessage(message).setCancelable(cancelable).setPositiveButton(button, listener).create().show();
    }

    public static void showDialog(AlertDialog.Builder builder, String message, boolean cancelable, String button,
                                  DialogInterface.OnClickListener listener) {
        showAlert(builder, message, cancelable, button, listener);
    }

    public static void showMessageDialog(AlertDialog.Builder builder, String message, boolean cancelable, String button,
                                         DialogInterface.OnClickListener listener) {
        showAlert(builder, message, cancelable, button, listener);
    }

    public static void showAlertDialog(AlertDialog.Builder builder, String message, boolean cancelable, String button,
                                       DialogInterface.OnClickListener listener) {
        showAlert(builder, message, cancelable, button, listener);
    }

    /** The sub-collection {@code sub} of the user document whose id is stored under {@code key}. */
    public static CollectionReference userCollection(SharedPreferences prefs, String key, String fallback,
                                                     CollectionReference users, String sub) {
        return users.document(prefs.getString(key, fallback)).collection(sub);
    }

    public static CollectionReference userSubCollection(SharedPreferences prefs, String key, String fallback,
                                                        CollectionReference users, String sub) {
        return userCollection(prefs, key, fallback, users, sub);
    }

    public static CollectionReference userSubcollection(SharedPreferences prefs, String key, String fallback,
                                                        CollectionReference users, String sub) {
        return userCollection(prefs, key, fallback, users, sub);
    }

    public static CollectionReference userGroupRef(SharedPreferences prefs, String key, String fallback,
                                                  CollectionReference users, String sub) {
        return userCollection(prefs, key, fallback, users, sub);
    }

    public static CollectionReference getUserGroupsRef(SharedPreferences prefs, String key, String fallback,
                                                       CollectionReference users, String sub) {
        return userCollection(prefs, key, fallback, users, sub);
    }
}
