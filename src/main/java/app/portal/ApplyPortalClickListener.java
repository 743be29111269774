package app.portal;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import tech.pritelin.captivemgr.MainActivity;
import tech.pritelin.captivemgr.R;

public final class ApplyPortalClickListener implements View.OnClickListener {
    public final MainActivity activity;

	@Override
	public final void onClick(View view) {
		SwitchCompat httpsSwitch;
		boolean isHttpsEnabled;
		String portalUrl;
		ProgressDialog progressDialog;
		AlertDialog.Builder alertDialogBuilder;

		MainActivity activity = this.activity;
		// When this check fails, nothing below runs: no dialog, no thread and no analytics event.
		if (activity.checkPermissionWithToast(activity.hasPermission, activity.permissionMode)) {
			httpsSwitch = (SwitchCompat) activity.findViewById(R.id.switchHttpsEnabled);
			isHttpsEnabled = httpsSwitch.isChecked();
			portalUrl = ((EditText) activity.findViewById(R.id.editTextPortal)).getText().toString();
			Log.d(activity.logTag, "onButtonApplyClicked");
			Log.d(activity.logTag, "=> httpsEnabled: " + isHttpsEnabled);
			Log.d(activity.logTag, "=> portalUrl: " + portalUrl);

			// An empty URL skips validation and takes the SwitchToggleTask branch below.
			if (portalUrl.length() > 0) {
				// The URL is entered without scheme and must not hold spaces or semicolons.
				boolean isUrlValid = !StringsKt.contains(portalUrl, " ", true) && !StringsKt.contains(portalUrl, ";", true)
						&& !StringsKt.contains(portalUrl, "http://", true) && !StringsKt.contains(portalUrl, "https://", true);
				// Example: under plan 1, "host/generate_204" passes, while "host/generate_204/x"
				// fails because the $ anchor needs the suffix at the very end. Other plans skip
				// this test.
				int captivePlan = activity.captivePlan;
				if (captivePlan == 1 || captivePlan == 2) {
					// These plans also need the URL to end with /generate_204.
					boolean endsWithGenerate204 = false;
					if (isUrlValid) {
						Matcher matcher = Pattern.compile("/generate_204$").matcher(portalUrl);
						// find(0) resets the matcher and searches from the first character, so any
						// match ending at the end of the string counts.
						endsWithGenerate204 = matcher.find(0);
					}
					// If the earlier checks failed, endsWithGenerate204 stays false, so this line
					// cannot turn an invalid URL into a valid one.
					isUrlValid = endsWithGenerate204 && StringsKt.contains(portalUrl, "/generate_204", false);
				}
				if (!isUrlValid) {
					Log.d(activity.logTag, "=> verifyUrl failed, abort");
					alertDialogBuilder = new AlertDialog.Builder(activity);
					alertDialogBuilder.setTitle(activity.getString(R.string.alert_error));
					alertDialogBuilder.setMessage(activity.getString(R.string.captive_portal_invalid));
					alertDialogBuilder.setPositiveButton(activity.getString(R.string.alert_confirm), AlertConfirmListener.instance);
					// Not cancelable, so only the confirm button closes the error dialog.
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.create().show();
					// Returning here keeps the progress dialog hidden and starts no thread.
					return;
				}
			}

			// Both threads are built but only one starts: SwitchToggleTask for an empty URL,
			// PortalSwitchTask otherwise.
			Thread applySettingsThread = ThreadsKt.thread(false, false, null, null, -1, new SwitchToggleTask(activity, httpsSwitch));
			// Kotlin's thread helper with start=false returns a thread that has not started. A
			// priority of -1 leaves the default priority in place.
			Thread applyPortalUrlThread = ThreadsKt.thread(false, false, null, null, -1, new PortalSwitchTask(activity, isHttpsEnabled, portalUrl));
			progressDialog = activity.progressDialog;
			if (progressDialog == null) {
				// The Kotlin helper throws UninitializedPropertyAccessException naming the field,
				// so the throw null line is never reached.
				Intrinsics.throwUninitializedPropertyAccessException("progressDialog");
				throw null;
			}
			// The dialog is set up and shown before either start call below, so it is visible
			// before the task runs.
			progressDialog.setMessage(activity.getString(R.string.progress_dialog_applying));
			progressDialog.setCancelable(false);
			progressDialog.show();

			// The empty URL path hands SwitchToggleTask the switch view itself rather than its
			// checked value.
			if (portalUrl.length() == 0) {
				applySettingsThread.start();
			} else {
				applyPortalUrlThread.start();
			}
			FirebaseAnalytics firebaseAnalytics = activity.firebaseAnalytics;
			if (firebaseAnalytics == null) {
				Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
				throw null;
			}
			Bundle bundle = new Bundle();
			// An empty URL is logged as an empty string.
			bundle.putString("captive_portal_url", portalUrl);
			firebaseAnalytics.logEvent("apply_captive_portal", bundle);
		}
	}

    public ApplyPortalClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
