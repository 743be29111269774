/*
 * Restarts Wi-Fi and mobile data by sending svc disable and enable commands through a su shell or
 * through Shizuku, chosen by the activity's permissionMode. It then dismisses the activity's
 * progress dialog and posts a UiUpdateRunnable to the UI thread. invoke runs synchronously and
 * sleeps for about 8.2 seconds in total, blocking its calling thread for that long.
 */
package app.portal;

import android.app.ProgressDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import tech.pritelin.captivemgr.MainActivity;

public final class NetworkResetTask extends Lambda implements Function0 {
    public final MainActivity activity;

    public NetworkResetTask(MainActivity mainActivity) {
        super(0);
        this.activity = mainActivity;
    }

    @Override
    public Object invoke() {
        try {
            MainActivity mainActivity = this.activity;
            int mode = mainActivity.permissionMode;
            // Mode 0 sends each svc command in its own su process and reads its output. Any mode
            // other than 0 or SHIZUKU_MODE skips the reset, but the dialog is still dismissed and
            // the update still posted.
            if (mode == 0) {
                ShellRunner.execCommands(new String[]{"svc wifi disable"}, true, true);
                ShellRunner.execCommands(new String[]{"svc data disable"}, true, true);
                Thread.sleep(200L);
                ShellRunner.execCommands(new String[]{"svc wifi enable"}, true, true);
                ShellRunner.execCommands(new String[]{"svc data enable"}, true, true);
                // The 8000 ms wait after the enable commands holds back the dialog dismissal and
                // UI update until it ends; the 200 ms pause only separates disabling from
                // enabling.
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
                Intrinsics.throwUninitializedPropertyAccessException("progressDialog");
                throw null;
            }
            progressDialog.dismiss();
            mainActivity.runOnUiThread(new UiUpdateRunnable(mainActivity, 2));
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Any exception, including InterruptedException from sleep, leaves invoke unwrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original Throwable propagates as it is; the
        // declared return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
