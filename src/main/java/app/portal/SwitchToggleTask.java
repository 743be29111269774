/*
 * Reapplies the captive settings through MainActivity.applyCaptiveSettings, then posts a
 * HttpsSwitchResetRunnable built from the toggle and 2 to the UI thread. After a 1.5 second pause
 * it dismisses the progress dialog and posts UiUpdateRunnable with 1.
 */
package app.portal;

import android.app.ProgressDialog;

import androidx.appcompat.widget.SwitchCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import tech.pritelin.captivemgr.MainActivity;

public final class SwitchToggleTask extends Lambda implements Function0 {
    public final MainActivity activity;
    public final SwitchCompat toggle;

    public SwitchToggleTask(MainActivity mainActivity, SwitchCompat switchCompat) {
        super(0);
        this.activity = mainActivity;
        this.toggle = switchCompat;
    }

    @Override
    public Object invoke() {
        try {
            MainActivity.applyCaptiveSettings(this.activity);
            MainActivity mainActivity = this.activity;
            // The toggle is never used on this thread; it is only handed to the runnable that runs
            // on the UI thread.
            mainActivity.runOnUiThread(new HttpsSwitchResetRunnable(this.toggle, 2));
            Thread.sleep(1500L);
            ProgressDialog progressDialog = this.activity.progressDialog;
            // A progressDialog that was never set raises the uninitialized-property error here,
            // before the UI update is posted.
            if (progressDialog == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressDialog");
                throw null;
            }
            progressDialog.dismiss();
            mainActivity.runOnUiThread(new UiUpdateRunnable(mainActivity, 1));
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
