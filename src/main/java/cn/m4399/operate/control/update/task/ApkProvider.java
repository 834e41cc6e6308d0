/*
 * Hands a downloaded upgrade apk to the package installer as a content:// uri: from Android 7 on,
 * an intent may not carry a file:// uri out of the app. Only .apk files are served, read-only, and
 * only to an app the install intent grants the uri to.
 */
package cn.m4399.operate.control.update.task;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class ApkProvider extends ContentProvider {

    static Uri uriFor(Context context, String path) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".upgrade")
                .path(path).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File apk = new File(uri.getPath());
        if (!apk.getName().endsWith(".apk")) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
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
