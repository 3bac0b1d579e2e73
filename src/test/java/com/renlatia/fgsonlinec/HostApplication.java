/*
 * Test application that rebuilds two pieces of device start-up before the normal onCreate. Every
 * content provider the package declares is constructed and attached, then Material's static
 * SnackbarManager instance is cleared by reflection.
 */
package com.renlatia.fgsonlinec;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Field;

/**
 * The host's part that Robolectric leaves out: a device creates the manifest's content providers
 * (FirebaseInitProvider among them) before the application starts, and starts each app process
 * with fresh statics, where Robolectric keeps Material's snackbar queue from the test before.
 */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        try {
            // attachInfo also calls each provider's onCreate, so every provider is running before
            // super.onCreate; each class needs a no-argument constructor.
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(provider.name).getDeclaredConstructor().newInstance())
                        .attachInfo(this, provider);
            }
            Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                    .getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            // A null static makes the next lookup build a fresh manager, dropping snackbars queued
            // by an earlier test.
            snackbars.set(null, null);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // Any lookup or reflection failure stops the application from starting, so no test
            // runs on a half-set-up host.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
