/*
 * Updates the activity's permission mode when a radio button is picked, then refreshes the
 * permission state. Root sets mode 0. If root was never granted before, it only updates the status
 * views with both flags false; otherwise it rechecks the permission. Shizuku sets SHIZUKU_MODE and
 * rechecks the permission. Any other checked id changes nothing.
 */
package app.portal;

import android.util.Log;
import android.widget.RadioGroup;

import kotlin.jvm.internal.Intrinsics;

import tech.pritelin.captivemgr.MainActivity;
import tech.pritelin.captivemgr.R;

public final class ModeRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final MainActivity activity;

	@Override
	public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		MainActivity context = this.activity;
		String logTag;
		switch (checkedId) {
			case R.id.radioButtonRoot:
				context.permissionMode = 0;
				// A missing prefs object throws UninitializedPropertyAccessException labelled
				// "sharedPref" before the preference is read.
				if (context.prefs == null) {
					Intrinsics.throwUninitializedPropertyAccessException("sharedPref");
					throw null;
				}
                // In this branch checkPermission is not called, so hasPermission keeps the value
                // it had before.
                if (!context.prefs.isRootEverGranted()) {
                    context.updateStatusViews(context.permissionMode, false, false);
                } else {
                    activity.hasPermission = activity.checkPermission(activity.permissionMode, false, true);
                }
				logTag = context.logTag;
				String str2 = "OnCheckedChangeListener: radioButtonRoot";
				Log.d(logTag, str2);
				break;
			case R.id.radioButtonShizuku:
				context.permissionMode = context.SHIZUKU_MODE;
				// Unlike the root case, Shizuku always rechecks, whatever the stored preference
				// says.
				context.hasPermission = context.checkPermission(context.permissionMode, false, true);
				Log.d(context.logTag, "OnCheckedChangeListener: radioButtonShizuku");
				break;
		}
	}

    public ModeRadioListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
