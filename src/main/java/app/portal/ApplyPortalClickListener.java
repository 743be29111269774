package app.portal;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.b_2;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import t3.e_2;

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
		b_2.a_2 alertDialogBuilder;
		AlertController.b_2 alertController;

		MainActivity activity = this.activity;
		// Without permission no validation, dialog or thread happens.
		if (activity.checkPermissionWithToast(activity.hasPermission, activity.permissionMode)) {
			httpsSwitch = (SwitchCompat) activity.findViewById(R.id.switchHttpsEnabled);
			isHttpsEnabled = httpsSwitch.isChecked();
			portalUrl = ((EditText) activity.findViewById(R.id.editTextPortal)).getText().toString();
			Log.d(activity.logTag, "onButtonApplyClicked");
			Log.d(activity.logTag, u.d_2.n("=> httpsEnabled: ", Boolean.valueOf(isHttpsEnabled)));
			Log.d(activity.logTag, u.d_2.n("=> portalUrl: ", portalUrl));

			// An empty URL skips validation and takes the ApplyPortalTask branch below.
			if (portalUrl.length() > 0) {
				// The URL is entered without scheme and must not hold spaces or semicolons.
				boolean isUrlValid = !e_2.z(portalUrl, " ", true) && !e_2.z(portalUrl, ";", true)
						&& !e_2.z(portalUrl, "http://", true) && !e_2.z(portalUrl, "https://", true);
				int captivePlan = activity.captivePlan;
				if (captivePlan == 1 || captivePlan == 2) {
					// These plans also need the URL to end with /generate_204.
					boolean endsWithGenerate204 = false;
					if (isUrlValid) {
						Matcher matcher = Pattern.compile("/generate_204$").matcher(portalUrl);
						endsWithGenerate204 = matcher.find(0);
					}
					// endsWithGenerate204 stays false when the base checks failed, so this only
					// narrows validity: "example.com/generate_204" passes, "example.com/x" fails.
					isUrlValid = endsWithGenerate204 && e_2.z(portalUrl, "/generate_204", false);
				}
				// Invalid input shows an error alert and returns before any progress dialog or
				// thread.
				if (!isUrlValid) {
					Log.d(activity.logTag, "=> verifyUrl failed, abort");
					alertDialogBuilder = new b_2.a_2(activity);
					alertController = alertDialogBuilder.a;
					alertController.d = activity.getString(R.string.alert_error);
					alertController.f = activity.getString(R.string.captive_portal_invalid);
					alertController.g = activity.getString(R.string.alert_confirm);
					alertController.h = AlertConfirmListener.instance;
					alertController.i = false;
					alertDialogBuilder.a().show();
					return;
				}
			}

			// Both threads are built but only one starts: ApplyPortalTask for an empty URL,
			// ApplySettingsTask otherwise.
			Thread applySettingsThread = u.d_2.o(false, false, null, null, 0, new ApplyPortalTask(activity, httpsSwitch), 30);
			Thread applyPortalUrlThread = u.d_2.o(false, false, null, null, 0, new ApplySettingsTask(activity, isHttpsEnabled, portalUrl), 30);
			progressDialog = activity.progressDialog;
			if (progressDialog == null) {
				u.d_2.p("progressDialog");
				throw null;
			}
			progressDialog.setMessage(activity.getString(R.string.progress_dialog_applying));
			progressDialog.setCancelable(false);
			progressDialog.show();

			// The empty URL path hands ApplyPortalTask the switch view itself rather than its
			// checked value.
			if (portalUrl.length() == 0) {
				applySettingsThread.start();
				FirebaseAnalytics firebaseAnalytics = activity.firebaseAnalytics;
				if (firebaseAnalytics == null) {
					u.d_2.p("firebaseAnalytics");
					throw null;
				}
				Bundle bundle = new Bundle();
				bundle.putString("captive_portal_url", portalUrl);
				firebaseAnalytics.a("apply_captive_portal", bundle);
			} else {
				applyPortalUrlThread.start();
			}
		}
	}

    public ApplyPortalClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
