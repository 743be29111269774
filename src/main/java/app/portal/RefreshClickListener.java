/*
 * Click handler whose action value picks one of two jobs. Action 0 checks permission, then runs
 * NetworkResetTask on a background thread behind a non-cancelable "refreshing" progress dialog and
 * logs a refresh_airplane_mode event. Any other action runs the speed test with true and logs a
 * connectivity-test event with protocol_type "https".
 */
package app.portal;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.Intrinsics;

import tech.pritelin.captivemgr.MainActivity;
import tech.pritelin.captivemgr.R;

public final class RefreshClickListener implements View.OnClickListener {
	public final int action;
	public final MainActivity activity;

	public RefreshClickListener(MainActivity mainActivity, int i) {
		action = i;
		activity = mainActivity;
	}

	@Override
	public final void onClick(View view) {
		switch (action) {
			case 0:
				MainActivity mainActivity = activity;
				// When the permission check fails, no thread, dialog or analytics event follows.
				if (mainActivity.checkPermissionWithToast(mainActivity.hasPermission, mainActivity.permissionMode)) {
					// The thread is created without starting. It starts only after the progress
					// dialog is shown.
					Thread networkRefreshThread = ThreadsKt.thread(false, false, null, null, -1, new NetworkResetTask(activity));
					ProgressDialog progressDialog = activity.progressDialog;
					if (progressDialog == null) {
						Intrinsics.throwUninitializedPropertyAccessException("progressDialog");
						throw null;
					}
					progressDialog.setMessage(activity.getString(R.string.progress_dialog_refreshing));
					progressDialog.setCancelable(false);
					progressDialog.show();
					networkRefreshThread.start();
					FirebaseAnalytics firebaseAnalytics = activity.firebaseAnalytics;
					if (firebaseAnalytics == null) {
						Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
						throw null;
					}
					// The event carries an empty Bundle, so it has no parameters.
					firebaseAnalytics.logEvent("refresh_airplane_mode", new Bundle());
				}
				break;
			default:
				// true here matches the "https" protocol_type logged below.
				activity.runSpeedTest(true);
				FirebaseAnalytics firebaseAnalytics = activity.firebaseAnalytics;
				if (firebaseAnalytics == null) {
					Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
					throw null;
				}
				Bundle bundle = new Bundle();
				bundle.putString("protocol_type", "https");
				firebaseAnalytics.logEvent("server_connectivity_test", bundle);
				break;
		}
	}
}
