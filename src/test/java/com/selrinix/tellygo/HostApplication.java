package com.selrinix.tellygo;

import android.app.Application;
import android.provider.MediaStore;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part that Robolectric leaves out: starts the Facebook SDK's declared init provider and
 * registers the device's media scanner.
 */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Declared unbindable, so binding for the ads identifier service returns false.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The authority must match the one the Facebook SDK's provider is declared with.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.selrinix.tellygo.FacebookInitProvider");
        // Registered under MediaStore.AUTHORITY, so the platform's media calls reach MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }
}
