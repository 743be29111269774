/*
 * Handles the result of a Shizuku permission request. It logs whether the request was granted,
 * switches the activity to SHIZUKU_MODE and stores the outcome of checkPermission in
 * hasPermission.
 */
package app.portal;

import android.util.Log;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import shizuku.Shizuku;
import tech.pritelin.captivemgr.MainActivity;

public final class ShizukuPermissionListener implements Shizuku.OnRequestPermissionResultListener {
    public final MainActivity activity;

    public ShizukuPermissionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onRequestPermissionResult(int requestCode, int grantResult) {
        MainActivity mainActivity = this.activity;
        int defaultIndex = MainActivity.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // A grantResult of 0 counts as granted; requestCode is never examined.
        boolean granted = grantResult == 0;
        String tag = mainActivity.logTag;
        String result = granted ? "granted" : "denied";
        String format = String.format("Shizuku permission %s", Arrays.copyOf(new Object[]{result}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "format(this, *args)");
        Log.d(tag, format);
        // The mode is set to SHIZUKU_MODE whether the request was granted or denied. hasPermission
        // then holds what checkPermission reports for that mode.
        mainActivity.permissionMode = mainActivity.SHIZUKU_MODE;
        mainActivity.hasPermission = mainActivity.checkPermission(mainActivity.SHIZUKU_MODE, true, true);
    }
}
