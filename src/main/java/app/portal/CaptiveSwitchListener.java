package app.portal;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.CompoundButton;

import tech.pritelin.captivemgr.MainActivity;
import tech.pritelin.captivemgr.R;

public final class CaptiveSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		MainActivity activity = this.activity;
		// isPressed lets only user taps through, so a setChecked call from code runs no command.
		if (buttonView.isPressed() && activity.checkPermissionWithToast(activity.hasPermission, activity.permissionMode)) {
			Log.d(activity.logTag, u.d_2.n("OnCheckedChangeListener: switchCaptiveEnabled => ", Boolean.valueOf(isChecked)));
			// Picks switchCommands entry 0 when releasePlan is 1, else entry 1, paired with "1" or
			// "0" for the checked state.
			String captivePropValue = u.d_2.n(
				activity.portalHelper.switchCommands.get(activity.releasePlan == 1 ? 0 : 1),
				isChecked ? "1" : "0");

			r3.d_2<q_2.a_2> resultHolder = new r3.d_2<>();
			Thread runCommandThread = u.d_2.o(false, false, null, null, 0, new SwitchCaptiveTask(resultHolder, activity, captivePropValue), 30);
			ProgressDialog progressDialog = activity.progressDialog;
			if (progressDialog == null) {
				u.d_2.p("progressDialog");
				throw null;
			}
			// The dialog is shown before the command thread starts and cannot be cancelled.
			progressDialog.setMessage(activity.getString(R.string.progress_dialog_switching));
			progressDialog.setCancelable(false);
			progressDialog.show();
			runCommandThread.start();
		}
	}

    public CaptiveSwitchListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
