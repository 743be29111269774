package app.portal;

import android.app.ProgressDialog;

import tech.pritelin.captivemgr.MainActivity;

public final class NetworkResetTask extends r3.a_2 implements q3.a_2 {
    public final MainActivity activity;

    public NetworkResetTask(MainActivity mainActivity) {
        super(0);
        this.activity = mainActivity;
    }

    @Override
    public Object a() {
        try {
            MainActivity mainActivity = this.activity;
            int mode = mainActivity.permissionMode;
            if (mode == 0) {
                ShellRunner.execCommands(new String[]{"svc wifi disable"}, true, true);
                ShellRunner.execCommands(new String[]{"svc data disable"}, true, true);
                Thread.sleep(200L);
                ShellRunner.execCommands(new String[]{"svc wifi enable"}, true, true);
                ShellRunner.execCommands(new String[]{"svc data enable"}, true, true);
                Thread.sleep(8000L);
            } else if (mode == mainActivity.SHIZUKU_MODE) {
                ShellRunner.execShizuku(new String[]{"svc wifi disable"}, false, true);
                ShellRunner.execShizuku(new String[]{"svc data disable"}, false, true);
                Thread.sleep(200L);
                ShellRunner.execShizuku(new String[]{"svc wifi enable"}, false, true);
                ShellRunner.execShizuku(new String[]{"svc data enable"}, false, true);
                Thread.sleep(8000L);
            }
            ProgressDialog progressDialog = this.activity.progressDialog;
            if (progressDialog == null) {
                u.d_2.p("progressDialog");
                throw null;
            }
            progressDialog.dismiss();
            mainActivity.runOnUiThread(new UiUpdateRunnable(mainActivity, 2));
            return n3.c.a;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
