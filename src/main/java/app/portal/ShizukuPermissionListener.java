package app.portal;

import android.util.Log;

import java.util.Arrays;

import tech.pritelin.captivemgr.MainActivity;

public final class ShizukuPermissionListener implements v3.e_2.d_2 {
    public final MainActivity activity;

    public ShizukuPermissionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void a(int requestCode, int grantResult) {
        MainActivity mainActivity = this.activity;
        int defaultIndex = MainActivity.DEFAULT_INDEX;
        u.d_2.e(mainActivity, "this$0");
        boolean granted = grantResult == 0;
        String tag = mainActivity.logTag;
        String result = granted ? "granted" : "denied";
        String format = String.format("Shizuku permission %s", Arrays.copyOf(new Object[]{result}, 1));
        u.d_2.d(format, "format(this, *args)");
        Log.d(tag, format);
        mainActivity.permissionMode = mainActivity.SHIZUKU_MODE;
        mainActivity.hasPermission = mainActivity.checkPermission(mainActivity.SHIZUKU_MODE, true, true);
    }
}
