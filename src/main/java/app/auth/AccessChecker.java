/*
 * Answers whether the device has a connected network and, when it has none, shows a one-button
 * alert saying so; callers check isConnected first and call requestAccess only on false.
 */
package app.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The app's network check, and the prompt it shows when there is no connection.
 */
public class AccessChecker {
    public boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network gives null and counts as offline, and a network that exists but is
        // still connecting also counts as offline.
        return network != null && network.isConnected();
    }

    /**
     * The Ok button has no listener, so it only closes the alert; with cancelable false, back and
     * outside touches do not close it.
     */
    public void requestAccess(Context context, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setMessage("No internet connection. Please check your connection and try again.")
                .setCancelable(cancelable)
                .setPositiveButton("Ok", null)
                .create().show();
    }
}
