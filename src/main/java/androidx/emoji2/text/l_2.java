package androidx.emoji2.text;

import androidx.appcompat.widget.SwitchCompat;

public final class l_2 implements Runnable {
	/**
	 * 2 turns the HTTPS switch on once captive_portal_use_https was deleted: the system's default.
	 */
	public final int action;
	public final SwitchCompat toggle;

	public l_2(SwitchCompat switchCompat, int i) {
		toggle = switchCompat;
		action = i;
	}

	@Override
	public final void run() {
		toggle.setChecked(true);
	}
}
