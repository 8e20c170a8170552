/*
 * A ContentProvider used only for the side effects of onCreate, which runs when the app process
 * starts. onCreate registers an ActivityTracker on the Application with zeroed counters. It then
 * derives Themis.sessionId as "v1-" plus the hex MD5 of the first-install time joined to the
 * current process id. Every data method is a stub, so the provider serves no content.
 */
package com.tds.themis;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.taptap.sdk.themis.lite.MD5Util;

import unnamed.ActivityTracker;

public class ThemisProvider extends ContentProvider {
    @Override
    public final boolean onCreate() {
        Context context = getContext();
        // Throws ClassCastException if the provider's context is not an Application instance.
        Application application = (Application) context;
        // Reading the field loads the Themis class
        Themis themis = Themis.instance;
        ActivityTracker activityTracker = new ActivityTracker();
        // Resets the counters before registration so that tracking starts from zero for this
        // process.
        activityTracker.activityCount = 0;
        activityTracker.inForeground = false;
        application.registerActivityLifecycleCallbacks(activityTracker);
        PackageManager packageManager = context.getPackageManager();
        String themisPackageName = context.getPackageName();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(themisPackageName, 0);
            long installTime = packageInfo.firstInstallTime;
            int pid = android.os.Process.myPid();
            // For example, install time 5000 and pid 1234 give "5000-1234". The install time stays
            // fixed until reinstall, but the pid changes on each process start, so each start gets
            // a new id.
            String idStr = installTime + "-" + pid;
            MessageDigest digest;
            digest = MessageDigest.getInstance("MD5");
            byte[] digestBytes = digest.digest(idStr.getBytes());
            Themis.sessionId = "v1-" + MD5Util.bytesToHexString(digestBytes);
            Log.d("THEMIS", "permit done!");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
        return true;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
