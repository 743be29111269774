/*
 * Runnable whose action value picks one UI step. 0 clears the activity's backPressedOnce flag, 1
 * shows the apply-succeeded toast, and any other value shows the refresh-done toast. The toasts
 * need a Looper thread such as the UI thread.
 */
package app.portal;

import android.widget.Toast;

import tech.pritelin.captivemgr.MainActivity;
import tech.pritelin.captivemgr.R;

public final class UiUpdateRunnable implements Runnable {
	public final int action;
	public final MainActivity activity;

	public UiUpdateRunnable(MainActivity mainActivity, int i) {
		action = i;
		activity = mainActivity;
	}

	@Override
	public final void run() {
		switch (action) {
			case 0:
				MainActivity activity = this.activity;
				activity.backPressedOnce = false;
				break;
			case 1:
				activity = this.activity;
				Toast.makeText(activity, R.string.captive_portal_server_apply_succeed, Toast.LENGTH_SHORT).show();
				break;
			default:
				activity = this.activity;
				Toast.makeText(activity, R.string.icons_refresh_tool_done, Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
