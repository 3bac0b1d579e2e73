package app.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The app's network check, and the prompt it shows when there is no connection. The other names
 * the screens use point at these two; ChatPermissionChecker is an empty alias of this class.
 */
public class AccessChecker {
    public boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public void requestAccess(Context context, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setMessage("No internet connection. Please check your connection and try again.")
                .setCancelable(cancelable)
                .setPositiveButton("Ok", null)
                .create().show();
    }

    public boolean canAccess(Context context) {
        return isConnected(context);
    }

    public boolean hasAccess(Context context) {
        return isConnected(context);
    }

    public boolean isAllowed(Context context) {
        return isConnected(context);
    }

    public boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public boolean check(Context context) {
        return isConnected(context);
    }

    public void showNoAccess(Context context, boolean cancelable) {
        requestAccess(context, cancelable);
    }

    public void showNotConnected(Context context, boolean cancelable) {
        requestAccess(context, cancelable);
    }

    public void promptAccess(Context context, boolean cancelable) {
        requestAccess(context, cancelable);
    }

    public void prompt(Context context, boolean cancelable) {
        requestAccess(context, cancelable);
    }

    public void showNetworkDialog(Context context, boolean cancelable) {
        requestAccess(context, cancelable);
    }
}
