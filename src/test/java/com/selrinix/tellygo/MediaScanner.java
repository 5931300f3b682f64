package com.selrinix.tellygo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * The device's media scanner, which the platform asks to turn the camera's file:// target into a media uri
 * (apps targeting SDK < 30); Robolectric registers none. Answers with the file's own uri.
 */
public class MediaScanner extends ContentProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // arg is taken as the file path; the file's own uri comes back under EXTRA_STREAM.
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public boolean onCreate() {
        // Returns true, so the provider counts as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The other operations do nothing: no cursor, type or uri, and zero rows changed.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
