/*
 * Applies a captive portal server setting. After MainActivity.applyCaptiveSettings, it may send an
 * HTTPS on/off setting command, then sends the portal URL commands that the activity's
 * CaptivePortalProbe builds for the current captivePlan. Commands go to a su shell when
 * permissionMode is 0 or to Shizuku when it is SHIZUKU_MODE; any other mode sends nothing.
 * Afterwards it waits 1.5 seconds, dismisses the progress dialog and posts UiUpdateRunnable with 1
 * to the UI thread.
 */
package app.portal;

import android.app.ProgressDialog;
import android.util.Log;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import tech.pritelin.captivemgr.MainActivity;

public final class PortalSwitchTask extends Lambda implements Function0 {
    public final MainActivity activity;
    /**
     * Chooses the 1 or 0 suffix of the HTTPS switch command and is also passed to buildProbeUrl.
     */
    public final boolean enableHttps;
    public final String portalUrl;

    public PortalSwitchTask(MainActivity mainActivity, boolean enable, String url) {
        super(0);
        this.activity = mainActivity;
        this.enableHttps = enable;
        this.portalUrl = url;
    }

    @Override
    public Object invoke() {
        try {
            MainActivity.applyCaptiveSettings(this.activity);
            MainActivity mainActivity = this.activity;
            // The HTTPS switch command is sent only when isNotPortalMode returns true for the
            // current plan; otherwise only the URL commands run.
            if (mainActivity.portalHelper.isNotPortalMode(mainActivity.captivePlan)) {
                CaptivePortalProbe captivePortalProbe = this.activity.portalHelper;
                MainActivity mainActivity2 = this.activity;
                int plan = mainActivity2.captivePlan;
                boolean enable = this.enableHttps;
                Objects.requireNonNull(captivePortalProbe);
                String switchCommand;
                // Plan 1 yields an empty command, which is still sent and reaches the shell as a
                // blank line. Every other plan appends "1" or "0" to putUseHttpsCommand; for
                // example, plan 2 with enableHttps true gives putUseHttpsCommand + "1".
                if (plan != 1) {
                    String str;
                    String str2 = "0";
                    if (plan != 2) {
                        if (plan != 3) {
                            str = captivePortalProbe.putUseHttpsCommand;
                            if (enable) {
                                str2 = "1";
                            }
                        } else {
                            str = captivePortalProbe.putUseHttpsCommand;
                            if (enable) {
                                str2 = "1";
                            }
                        }
                    } else {
                        str = captivePortalProbe.putUseHttpsCommand;
                        if (enable) {
                            str2 = "1";
                        }
                    }
                    switchCommand = str + str2;
                } else {
                    switchCommand = "";
                }
                String tag = this.activity.logTag;
                Log.d(tag, "putHttpsSwitchCommand: " + switchCommand);
                int mode = mainActivity2.permissionMode;
                if (mode == 0) {
                    ShellRunner.execCommands(new String[]{switchCommand}, true, true);
                } else if (mode == mainActivity2.SHIZUKU_MODE) {
                    ShellRunner.execShizuku(new String[]{switchCommand}, false, true);
                }
            }
            MainActivity mainActivity3 = this.activity;
            CaptivePortalProbe captivePortalProbe2 = mainActivity3.portalHelper;
            int plan2 = mainActivity3.captivePlan;
            String url = this.portalUrl;
            boolean httpsEnabled = this.enableHttps;
            Objects.requireNonNull(captivePortalProbe2);
            Intrinsics.checkNotNullParameter(url, "portalUrl");
            // The probe URL is quoted before it is appended to the command prefixes, so spaces or
            // shell characters in it reach the setting literally.
            String probeUrl = shellQuote(captivePortalProbe2.buildProbeUrl(plan2, url, httpsEnabled));
            // Plans 1 and 2 produce one command, putServerCommand plus the quoted URL. Any other
            // plan produces two, which set both the HTTP and the HTTPS URL from the same quoted
            // value.
            String[] commands = plan2 != 1 ? plan2 != 2 ? plan2 != 3 ? new String[]{captivePortalProbe2.putHttpUrlCommand + probeUrl, captivePortalProbe2.putHttpsUrlCommand + probeUrl} : new String[]{captivePortalProbe2.putHttpUrlCommand + probeUrl, captivePortalProbe2.putHttpsUrlCommand + probeUrl} : new String[]{captivePortalProbe2.putServerCommand + probeUrl} : new String[]{captivePortalProbe2.putServerCommand + probeUrl};
            String tag2 = this.activity.logTag;
            Log.d(tag2, "putPortalUrlCommand: " + commands);
            int mode2 = mainActivity3.permissionMode;
            if (mode2 == 0) {
                ShellRunner.execCommands(commands, true, true);
            } else if (mode2 == mainActivity3.SHIZUKU_MODE) {
                ShellRunner.execShizuku(commands, false, true);
            }
            // The pause delays the dialog dismissal and UI update, and it runs even when no
            // command was sent.
            Thread.sleep(1500L);
            ProgressDialog progressDialog = this.activity.progressDialog;
            if (progressDialog == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressDialog");
                throw null;
            }
            progressDialog.dismiss();
            mainActivity3.runOnUiThread(new UiUpdateRunnable(mainActivity3, 1));
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Wraps a value in single quotes so the shell passes it as one literal argument.
    private static String shellQuote(String value) {
        if (value == null) {
            return null;
        }
        // Each embedded quote becomes '\'', which closes the quoted span, adds an escaped quote
        // and reopens the span; for example, it's becomes 'it'\''s'.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
