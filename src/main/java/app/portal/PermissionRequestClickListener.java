/*
 * Click handler whose action value picks one of two jobs. Action 0 requests permission for the
 * current mode. For root, it rechecks with checkPermission and logs whether it was granted. For
 * Shizuku, it checks without prompting and, if missing, asks Shizuku for permission using the
 * activity's request code. It then logs a request_permission event typed "root" or "shizuku";
 * other modes log nothing. Any other action runs the HTTP speed test and logs a connectivity-test
 * event.
 */
package app.portal;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import shizuku.Shizuku;
import tech.pritelin.captivemgr.MainActivity;

public final class PermissionRequestClickListener implements View.OnClickListener {
	/**
	 * 0 selects the permission request; every other value selects the speed test.
	 */
	public final int action;
	public final MainActivity activity;

	public PermissionRequestClickListener(MainActivity mainActivity, int i) {
		action = i;
		activity = mainActivity;
	}

	@Override
	public final void onClick(View view) {
		FirebaseAnalytics firebaseAnalytics;
		Bundle parameters;
		String permissionType;

		switch (action) {
			case 0:
				MainActivity mainActivity = activity;
				if (mainActivity.permissionMode == 0) {
					mainActivity.permissionMode = 0;
					mainActivity.hasPermission = mainActivity.checkPermission(0, true, true);

					Log.d(mainActivity.logTag,
							String.format("Root permission %s.", Arrays.copyOf(new Object[] { mainActivity.hasPermission ? "granted" : "denied" }, 1)));
				} else {
					if (mainActivity.permissionMode == mainActivity.SHIZUKU_MODE) {
						mainActivity.permissionMode = mainActivity.SHIZUKU_MODE;
						mainActivity.hasPermission = mainActivity.checkPermission(mainActivity.permissionMode, false, false);
						if (!activity.hasPermission) {
							// A RemoteException is wrapped in a RuntimeException, which the outer
							// catch then takes. Any failure is only logged and never leaves
							// onClick.
							try {
								try {
									Shizuku.requestPermission(mainActivity.permissionRequestCode);
								} catch (RemoteException e) {
									throw new RuntimeException(e);
								}
							} catch (Exception e) {
								Log.d(activity.logTag, "Failed to request Shizuku permission.");
								Log.d(activity.logTag, "=> " + e);
							}
							Log.d(activity.logTag, "Shizuku permission requested.");
						}
					}
				}
				// This reads permissionMode again after the request, so the analytics type matches
				// the mode actually used.
				if (activity.permissionMode == 0) {
					firebaseAnalytics = activity.firebaseAnalytics;
					if (firebaseAnalytics == null) {
						Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
						throw null;
					}
					parameters = new Bundle();
					permissionType = "root";
					parameters.putString("permission_type", permissionType);
					firebaseAnalytics.logEvent("request_permission", parameters);
				} else {
					// A mode that is neither root nor Shizuku leaves without logging any event.
					if (activity.permissionMode != activity.SHIZUKU_MODE) {
						break;
					}
					firebaseAnalytics = activity.firebaseAnalytics;
					if (firebaseAnalytics == null) {
						Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
						throw null;
					}
					parameters = new Bundle();
					permissionType = "shizuku";
					parameters.putString("permission_type", permissionType);
					firebaseAnalytics.logEvent("request_permission", parameters);
				}
				break;
			default:
				// false pairs with the "http" protocol_type below; the refresh listener passes
				// true and logs "https".
				activity.runSpeedTest(false);
				firebaseAnalytics = activity.firebaseAnalytics;
				if (firebaseAnalytics == null) {
					Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
					throw null;
				}
				parameters = new Bundle();
				permissionType = "http";
				parameters.putString("protocol_type", permissionType);
				firebaseAnalytics.logEvent("server_connectivity_test", parameters);
				break;
		}
	}
}
