/*
 * A Runnable that, whenever it runs, sets the switch it was built with to checked, whatever state
 * the switch is in.
 */
package app.portal;

import androidx.appcompat.widget.SwitchCompat;

public final class HttpsSwitchResetRunnable implements Runnable {
	/**
	 * 2 turns the HTTPS switch on once captive_portal_use_https was deleted: the system's default.
	 */
	public final int action;
	public final SwitchCompat toggle;

	public HttpsSwitchResetRunnable(SwitchCompat toggle, int action) {
		this.toggle = toggle;
		this.action = action;
	}

	@Override
	public final void run() {
		toggle.setChecked(true);
	}
}
