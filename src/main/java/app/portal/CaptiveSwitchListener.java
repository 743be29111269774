/*
 * Reacts to the captive-portal switch. It acts only on user presses that pass the activity's
 * permission check. It builds a command string from one of the helper's put commands plus a "1" or
 * "0" flag. That string runs in a background PortalUrlTask while a non-cancelable progress dialog
 * is shown.
 */
package app.portal;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.CompoundButton;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import tech.pritelin.captivemgr.MainActivity;
import tech.pritelin.captivemgr.R;

public final class CaptiveSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		MainActivity activity = this.activity;
		// isPressed is false when the switch is changed from code with setChecked, so only a user
		// touch can start a command.
		if (buttonView.isPressed() && activity.checkPermissionWithToast(activity.hasPermission, activity.permissionMode)) {
			Log.d(activity.logTag, "OnCheckedChangeListener: switchCaptiveEnabled => " + isChecked);
			// Picks putCommands entry 0 when releasePlan is 1, else entry 1, paired with "1" or
			// "0" for the checked state.
			String captivePropValue = activity.portalHelper.getPutCommands().get(activity.releasePlan == 1 ? 0 : 1)
				+ (isChecked ? "1" : "0");

			// The holder starts empty and is handed to the task, giving it a mutable slot for a
			// CommandResult.
			Ref.ObjectRef<ShellRunner.CommandResult> resultHolder = new Ref.ObjectRef<>();
			Thread runCommandThread = ThreadsKt.thread(false, false, null, null, -1, new PortalUrlTask(resultHolder, activity, captivePropValue));
			ProgressDialog progressDialog = activity.progressDialog;
			if (progressDialog == null) {
				Intrinsics.throwUninitializedPropertyAccessException("progressDialog");
				throw null;
			}
			progressDialog.setMessage(activity.getString(R.string.progress_dialog_switching));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Started only after the dialog is shown, so the dialog is up before the command runs.
			runCommandThread.start();
		}
	}

    public CaptiveSwitchListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
