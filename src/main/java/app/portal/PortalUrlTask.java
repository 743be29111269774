/*
 * Runs the string held in url as one shell command, through su when permissionMode is 0 or through
 * Shizuku when it is SHIZUKU_MODE, and stores the CommandResult in the shared Ref holder. After a
 * 1.5 second pause it dismisses the progress dialog and posts a ResultUiRunnable to the UI thread;
 * that runnable receives the same holder.
 */
package app.portal;

import android.app.ProgressDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import tech.pritelin.captivemgr.MainActivity;

public final class PortalUrlTask extends Lambda implements Function0 {
    public final MainActivity activity;
    public final Ref.ObjectRef<ShellRunner.CommandResult> resultHolder;
    public final String url;

    public PortalUrlTask(Ref.ObjectRef<ShellRunner.CommandResult> resultHolder, MainActivity mainActivity, String url) {
        super(0);
        this.resultHolder = resultHolder;
        this.activity = mainActivity;
        this.url = url;
    }

    @Override
    public Object invoke() {
        try {
            ShellRunner.CommandResult commandResult;
            Ref.ObjectRef<ShellRunner.CommandResult> resultHolder = this.resultHolder;
            MainActivity mainActivity = this.activity;
            int mode = mainActivity.permissionMode;
            if (mode == 0) {
                // Output reading is off, so the stored result carries only the exit code and a
                // null successMsg. A mode that matches neither branch stores null instead.
                commandResult = ShellRunner.execCommands(new String[]{this.url}, true, false);
            } else if (mode == mainActivity.SHIZUKU_MODE) {
                commandResult = ShellRunner.execShizuku(new String[]{this.url}, false, false);
            } else {
                commandResult = null;
            }
            // The holder is written before the runnable is posted, so ResultUiRunnable reads the
            // result through the same reference.
            resultHolder.element = commandResult;
            Thread.sleep(1500L);
            ProgressDialog progressDialog = this.activity.progressDialog;
            if (progressDialog == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressDialog");
                throw null;
            }
            progressDialog.dismiss();
            mainActivity.runOnUiThread(new ResultUiRunnable(resultHolder, mainActivity, 1));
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
