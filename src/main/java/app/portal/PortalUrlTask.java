package app.portal;

import android.app.ProgressDialog;

import c3.ResultUiRunnable;
import tech.pritelin.captivemgr.MainActivity;

public final class PortalUrlTask extends r3.a_2 implements q3.a_2 {
    public final MainActivity activity;
    public final r3.d_2<ShellRunner.CommandResult> resultHolder;
    public final String url;

    public PortalUrlTask(r3.d_2<ShellRunner.CommandResult> resultHolder, MainActivity mainActivity, String url) {
        super(0);
        this.resultHolder = resultHolder;
        this.activity = mainActivity;
        this.url = url;
    }

    @Override
    public Object a() {
        try {
            ShellRunner.CommandResult commandResult;
            r3.d_2<ShellRunner.CommandResult> resultHolder = this.resultHolder;
            MainActivity mainActivity = this.activity;
            int mode = mainActivity.permissionMode;
            if (mode == 0) {
                commandResult = ShellRunner.execCommands(new String[]{this.url}, true, false);
            } else if (mode == mainActivity.SHIZUKU_MODE) {
                commandResult = ShellRunner.execShizuku(new String[]{this.url}, false, false);
            } else {
                commandResult = null;
            }
            resultHolder.j = commandResult;
            Thread.sleep(1500L);
            ProgressDialog progressDialog = this.activity.progressDialog;
            if (progressDialog == null) {
                u.d_2.p("progressDialog");
                throw null;
            }
            progressDialog.dismiss();
            mainActivity.runOnUiThread(new ResultUiRunnable(resultHolder, mainActivity, 1));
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
