package app.portal;

import android.app.ProgressDialog;

import androidx.appcompat.widget.SwitchCompat;
import androidx.emoji2.text.k_2;
import androidx.emoji2.text.l_2;

import tech.pritelin.captivemgr.MainActivity;

public final class SwitchToggleTask extends r3.a_2 implements q3.a_2 {
    public final MainActivity activity;
    public final SwitchCompat toggle;

    public SwitchToggleTask(MainActivity mainActivity, SwitchCompat switchCompat) {
        super(0);
        this.activity = mainActivity;
        this.toggle = switchCompat;
    }

    @Override
    public Object a() {
        try {
            MainActivity.applyCaptiveSettings(this.activity);
            MainActivity mainActivity = this.activity;
            mainActivity.runOnUiThread(new l_2(this.toggle, 2));
            Thread.sleep(1500L);
            ProgressDialog progressDialog = this.activity.progressDialog;
            if (progressDialog == null) {
                u.d_2.p("progressDialog");
                throw null;
            }
            progressDialog.dismiss();
            mainActivity.runOnUiThread(new k_2(mainActivity, 2));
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
