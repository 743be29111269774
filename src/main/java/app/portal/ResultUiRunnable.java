/*
 * Reports, on the thread it is posted to, how a shell command for the captive-check switch ended,
 * reading the result from a shared Kotlin ObjectRef. An exit code of 0 gives a short success
 * toast. A missing result or any other code shows an error dialog and then flips the switch back.
 */
package app.portal;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import kotlin.jvm.internal.Ref;
import tech.pritelin.captivemgr.MainActivity;
import tech.pritelin.captivemgr.R;

public final class ResultUiRunnable implements Runnable {
	/**
	 * 1 shows the result of the captive-check switch's command.
	 */
	public final int action;
	public final MainActivity activity;
	public final Ref.ObjectRef<ShellRunner.CommandResult> resultHolder;

	public ResultUiRunnable(Ref.ObjectRef<ShellRunner.CommandResult> resultHolder, MainActivity mainActivity, int action) {
		this.resultHolder = resultHolder;
		activity = mainActivity;
		this.action = action;
	}

	@Override
	public final void run() {
		// The holder is read when run executes, so the value stored in element before posting is
		// what counts; a null result counts as a failure.
		ShellRunner.CommandResult result = resultHolder.element;
		if (result != null && result.exitCode == 0) {
			Toast.makeText(activity, R.string.captive_portal_switch_succeed, Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(activity.getString(R.string.alert_error));
		alertDialogBuilder.setMessage(activity.getString(R.string.captive_portal_switch_failed));
		alertDialogBuilder.setPositiveButton(activity.getString(R.string.alert_confirm), AlertConfirmListener.instance);
		// Without a cancel option, the dialog closes only through its confirm button.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.create().show();
		// The switch goes back to where it was; a change from code runs no command.
		SwitchCompat switchCaptiveEnabled = activity.findViewById(R.id.switchCaptiveEnabled);
		switchCaptiveEnabled.setChecked(!switchCaptiveEnabled.isChecked());
	}
}
