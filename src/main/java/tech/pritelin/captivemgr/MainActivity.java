/*
 * Reads and deletes captive-portal settings through shell commands run with root or Shizuku, and
 * times a fixed list of probe servers plus a typed address. The constructor derives two plan
 * numbers from the API level and release string, and those plans pick the command strings
 * CaptivePortalProbe returns and the branches updateStatusViews takes. onCreate tries Shizuku
 * first and falls back to root. Each permission check with view updates ends in updateStatusViews,
 * which enables the controls and reloads switch and URL state from the device. runSpeedTest marks
 * the shared portalServers array as loading and starts task threads, while PortalAdapter renders
 * that same array.
 */
package tech.pritelin.captivemgr;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function1;

import prefs.AppPreferences;
import refs.ElapsedTimeRef;
import refs.TestingStateRef;
import shizuku.Shizuku;

import app.portal.ApplyPortalClickListener;
import app.portal.AlertConfirmListener;
import app.portal.CaptivePortalProbe;
import app.portal.CaptiveSwitchListener;
import app.portal.ModeRadioListener;
import app.portal.PermissionRequestClickListener;
import app.portal.RefreshClickListener;
import app.portal.SelectClickListener;
import app.portal.ShizukuPermissionListener;
import app.portal.ShellRunner;
import app.portal.TextChangeListener;
import app.portal.UiUpdateRunnable;

public final class MainActivity extends AppCompatActivity {
	public static final int DEFAULT_INDEX = 0;

	public final String logTag = "MainActivity";
	public final int permissionRequestCode = 1202;
	/**
	 * Permission modes are plain ints across this class: 0 means root and SHIZUKU_MODE (1) means
	 * Shizuku. checkPermission and updateStatusViews do nothing mode-specific for any other value,
	 * and applyCaptiveSettings runs nothing for it.
	 */
	public final int SHIZUKU_MODE = 1;

	/**
	 * Below this API level onCreate disables the Shizuku radio button and shows a tip instead.
	 */
	public final int shizukuMinSdk = 23; // Android 6.0

	/**
	 * Set on every back press; when it is already true at the next press, onBackPressed finishes
	 * the activity.
	 */
	public boolean backPressedOnce;

	public AppPreferences prefs;

	public FirebaseAnalytics firebaseAnalytics;

	/**
	 * Kept as one instance in a field so onDestroy removes exactly the listener object that
	 * onCreate registered.
	 */
	public final Shizuku.OnRequestPermissionResultListener permissionListener = new ShizukuPermissionListener(this);
	/**
	 * Result of the startup permission check and the mode it was made for; onCreate sets both,
	 * first for Shizuku and then for root if Shizuku is denied.
	 */
	public boolean hasPermission;
	public int permissionMode;

	public ProgressDialog progressDialog;

	/**
	 * 网络检测地址
	 */
	public final PortalServerItem[] portalServers = new PortalServerItem[]{
			new PortalServerItem("MIUI",
					"connect.rom.miui.com/generate_204",
					0, 0, false
			),
			new PortalServerItem("Huawei",
					"connectivitycheck.platform.hicloud.com/generate_204",
					0, 0, false
			),
			new PortalServerItem("Vivo",
					"wifi.vivo.com.cn/generate_204",
					0, 0, false
			),
			new PortalServerItem("Qualcomm",
					"www.qualcomm.cn/generate_204",
					0, 0, false
			),
			new PortalServerItem("Microsoft",
					"edge.microsoft.com/captiveportal/generate_204",
					0, 0, false
			),
			new PortalServerItem("Cloudflare",
					"cp.cloudflare.com/generate_204",
					0, 0, false
			),
			new PortalServerItem("Google - g.cn",
					"g.cn/generate_204",
					0, 0, false
			),
			new PortalServerItem("Google - google.cn",
					"google.cn/generate_204",
					0, 0, false
			),
			new PortalServerItem("Google - dl.google.com",
					"dl.google.com/generate_204",
					0, 0, false
			),

			new PortalServerItem("*恢复默认",
					"",
					0, 0, false
			),
	};

	/**
	 * Supplies the command strings, probe URL builders and result colors used throughout this
	 * screen.
	 */
	public final CaptivePortalProbe portalHelper = new CaptivePortalProbe();
	/**
	 * Both plans are fixed when the activity is constructed. releasePlan picks the index into
	 * getGetCommands in updateStatusViews, and captivePlan is passed to every CaptivePortalProbe
	 * selector.
	 */
	public final int releasePlan;
	public final int captivePlan;

	public MainActivity() {
		int api = Build.VERSION.SDK_INT;
		String os = Build.VERSION.RELEASE;
		int planR = 0;

		// API 21 to 24 give releasePlan 1, and API 25 gives 1 only for release "7.1" or "7.1.1".
		// Every other level, including those below 21, gives 2.
		planR = switch (api) {
			case 25 -> switch (os) {
				case "7.1", "7.1.1" -> 1;
				default -> 2;
			};
			case 24, 23, 22, 21 -> 1;
			default -> 2;
		};

		releasePlan = planR;

		int plan2 = 0;

		// captivePlan splits finer: API 21 to 23 give 1, API 24 gives 2, and API 25 gives 2 only
		// for release "7.1" and 3 otherwise. All remaining levels give 3. For example, API 25 on
		// "7.1.1" yields releasePlan 1 with captivePlan 3, while API 30 yields 2 and 3.
		plan2 = switch (api) {
			case 25 -> switch (os) {
				case "7.1" -> 2;
				default -> 3;
			};
			case 24 -> 2;
			case 23, 22, 21 -> 1;
			default -> 3;
		};

		captivePlan = plan2;
	}

	/**
	 * Runs three deletes one at a time in the order use-HTTPS, HTTPS URL, HTTP URL. On
	 * captivePlan 1 the first command is an empty string. A permissionMode other than 0 or
	 * SHIZUKU_MODE runs nothing.
	 */
	public static final void applyCaptiveSettings(MainActivity activity) {

		String commandDeleteUseHttps;
		// Both URL deletes are chosen by plan, with the boolean selecting the HTTPS (true) or HTTP
		// (false) variant.
		String commandDeleteHttpsUrl = activity.portalHelper.selectDeleteCommand(activity.captivePlan, true);
		String commandDeleteHttpUrl = activity.portalHelper.selectDeleteCommand(activity.captivePlan, false);

		if (activity.captivePlan == 1) {
			commandDeleteUseHttps = "";
		} else {
			commandDeleteUseHttps = activity.portalHelper.deleteUseHttpsCommand;
		}

		// 使用Root权限执行
		if (activity.permissionMode == 0) {
			// Each command gets its own call, and the returned results are discarded.
			ShellRunner.execCommands(
					new String[]{commandDeleteUseHttps},
					true,
					true
			);
			ShellRunner.execCommands(
					new String[]{commandDeleteHttpsUrl},
					true,
					true
			);
			ShellRunner.execCommands(
					new String[]{commandDeleteHttpUrl},
					true,
					true
			);
		}
		// 使用Shizuku权限执行
		else {
			if (activity.permissionMode == activity.SHIZUKU_MODE) {
				ShellRunner.execShizuku(
						new String[]{commandDeleteUseHttps},
						false,
						true
				);
				ShellRunner.execShizuku(
						new String[]{commandDeleteHttpsUrl},
						false,
						true
				);
				ShellRunner.execShizuku(
						new String[]{commandDeleteHttpUrl},
						false,
						true
				);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Analytics handle, used at the end of onCreate to log the app_open event.
		firebaseAnalytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
		progressDialog = new ProgressDialog(this);
		// Preferences wrapper, read below for the theme mode and for whether root was ever
		// granted.
		prefs = new AppPreferences(this);

		// Controls start disabled and the current-address result starts blank; updateStatusViews
		// enables the controls later only if a permission check succeeds.
		setControlsEnabled(false);
		updateCurrentSpeed(0, 0, false);

		// 隐藏HTTPS设置卡片
		CardView cardView = findViewById(R.id.cardViewEnableHttps);
		// The HTTPS card stays visible only for plans where isNotPortalMode is true, matching the
		// branch in updateStatusViews that reads a separate HTTPS setting.
		if (!portalHelper.isNotPortalMode(captivePlan)) {
			cardView.setVisibility(View.GONE);
		}

		// Theme preference 0 follows the system, 1 forces light and 2 forces dark; any other
		// stored value leaves the default night mode unchanged.
		switch (((SharedPreferences) prefs.prefs).getInt((String) prefs.KEY_CUSTOM_THEME_MODE, 0)) {
			case 0 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
			case 1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
			case 2 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		}

		TextView textViewSystemVersion = findViewById(R.id.textViewSystemVersion);
		String systemVersionTemplate = getString(R.string.system_version_template);
		int api = Build.VERSION.SDK_INT;
		textViewSystemVersion.setText(String.format(systemVersionTemplate, Build.VERSION.RELEASE, api));

		TextView textViewManufacturer = findViewById(R.id.textViewManufacturer);
		textViewManufacturer.setText(Build.MANUFACTURER);

		TextView textViewModel = findViewById(R.id.textViewModel);
		textViewModel.setText(Build.MODEL);

		TextView textViewPlan = findViewById(R.id.textViewPlan);
		String systemPlanTemplate = getString(R.string.system_plan_template);
		// Shows both plan numbers, for example releasePlan 1 and captivePlan 3 on API 25 release
		// 7.1.1.
		textViewPlan.setText(String.format(systemPlanTemplate, releasePlan, captivePlan));

		// 版本低于SHIZUKU_MINSDK无法使用Shizuku
		RadioButton buttonShizuku = findViewById(R.id.radioButtonShizuku);

		if (api < shizukuMinSdk) {
			TextView textViewShizukuMinSdkTip = findViewById(R.id.textViewShizukuMinSdkTip);
			textViewShizukuMinSdkTip.setVisibility(View.VISIBLE);

			buttonShizuku.setEnabled(false);
		}


		RecyclerView recyclerView = findViewById(R.id.recyclerViewPortalList);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		// The adapter gets the portalServers array itself, so runSpeedTest's changes to its items
		// appear once the adapter is notified.
		recyclerView.setAdapter(new PortalAdapter(portalServers, new Function1<PortalServerItem, Unit>() {
			@Override
			public Unit invoke(PortalServerItem item) {
				EditText editTextPortal = findViewById(R.id.editTextPortal);
				// Tapping a server fills the address box only while the box is enabled, which
				// setControlsEnabled ties to a granted permission. The reset entry's address is
				// empty, so picking it clears the box.
				if (editTextPortal.isEnabled()) {
					editTextPortal.setText(item != null ? item.address : null);
				}
				return Unit.INSTANCE;
			}
		}));

		TextView textViewSignature = findViewById(R.id.textViewSignature);
		String uiSignatureTemplate = getString(R.string.ui_signature);
		String uiSignature = String.format(uiSignatureTemplate, getString(R.string.app_name), "release", "3.2");
		textViewSignature.setText(uiSignature);

		// 先使用shizuku权限
		// api23以上才有shizuku权限
		buttonShizuku.setChecked(true);

		// The radio buttons are checked here, before ModeRadioListener is attached further down,
		// so these programmatic changes do not reach that listener.
		permissionMode = SHIZUKU_MODE;

		// This check also calls updateStatusViews, so a denied Shizuku result first shows the
		// Shizuku status before root is tried.
		hasPermission = checkPermission(SHIZUKU_MODE, false, true);

		// 如果shizuku被禁用, 尝试使用下一个权限
		if (!hasPermission) {
			RadioButton buttonRoot = findViewById(R.id.radioButtonRoot);

			// Falling back to root: the root probe runs only if the preferences record an earlier
			// grant. Otherwise the screen is refreshed as denied without running any command.
			buttonRoot.setChecked(true);
			permissionMode = 0;

			if (!hasPermission) {
				if (prefs.isRootEverGranted()) {
					// checkPermission refreshes the status views and stores the new root result in
					// the preferences.
					hasPermission = checkPermission(0, false, true);
				} else {
					// 权限均无记录，刷新界面
					updateStatusViews(permissionMode, false, false);
				}
			} else {
				updateStatusViews(permissionMode, false, false);
			}
		}

		// 注册Shizuku权限请求结果监听
		try {
			// Registration is wrapped because Shizuku calls can throw; a failure is only logged
			// and the screen carries on.
			Shizuku.OnRequestPermissionResultListener pl = permissionListener;
			Shizuku.addRequestPermissionResultListener(pl);
		} catch (Exception e) {
			Log.d(logTag, "Failed to addRequestPermissionResultListener.");
			Log.d(logTag, "=> " + e);
		}

		Button buttonAuth = findViewById(R.id.buttonAuth);
		// Each click listener takes the activity plus an int selecting its action variant; the two
		// speed-test buttons use variant 1 of the permission and refresh listener classes.
		buttonAuth.setOnClickListener(new PermissionRequestClickListener(this, 0));

		Button buttonRefreshAirplaneMode = findViewById(R.id.buttonRefreshAirplaneMode);
		buttonRefreshAirplaneMode.setOnClickListener(new RefreshClickListener(this, 0));

		Button buttonApply = findViewById(R.id.buttonApply);
		buttonApply.setOnClickListener(new ApplyPortalClickListener(this));

		Button buttonTestSpeedHttp = findViewById(R.id.buttonTestSpeedHttp);
		buttonTestSpeedHttp.setOnClickListener(new PermissionRequestClickListener(this, 1));

		Button buttonTestSpeedHttps = findViewById(R.id.buttonTestSpeedHttps);
		buttonTestSpeedHttps.setOnClickListener(new RefreshClickListener(this, 1));

		RadioGroup radioGroupAuth = findViewById(R.id.radioGroupAuth);
		radioGroupAuth.setOnCheckedChangeListener(new ModeRadioListener(this));

		SwitchCompat switchCaptiveEnabled = findViewById(R.id.switchCaptiveEnabled);
		switchCaptiveEnabled.setOnCheckedChangeListener(new CaptiveSwitchListener(this));

		EditText editTextPortal = findViewById(R.id.editTextPortal);
		// The text watcher is attached last, so addresses written into the box by
		// updateStatusViews during startup do not trigger it.
		editTextPortal.addTextChangedListener(new TextChangeListener(new PortalInputWatcher()));

		firebaseAnalytics.logEvent("app_open", null);
	}

	// 事件巡查者,用于监测输入框变化
	final class PortalInputWatcher implements Function1<String, Unit> {
		@Override
		public Unit invoke(String s) {
			onTextChanged(s);
			return Unit.INSTANCE;
		}

		/**
		 * Any edit invalidates the result shown for the previous address, so latency, code and
		 * progress indicator are reset.
		 */
		private void onTextChanged(String s) {
			// 归零当前地址的测速结果
			updateCurrentSpeed(0, 0, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 移除Shizuku权限请求结果监听
		try {
			// Removes the same permissionListener instance registered in onCreate; failures are
			// logged just as they are on registration.
			Shizuku.OnRequestPermissionResultListener pl = permissionListener;
			Shizuku.removeRequestPermissionResultListener(pl);
		} catch (Exception e) {
			Log.d(logTag, "Failed to removeRequestPermissionResultListener.");
			Log.d(logTag, "=> " + e);
		}
	}

	/**
	 * Checks without touching the views. The revoked-permission toast appears only for periodic
	 * checks that fail; a non-periodic failure just returns false.
	 */
	public final boolean checkPermissionWithToast(boolean isPeriodicCheck, int usePermissionMode) {
		boolean isPermissionGranted = checkPermission(usePermissionMode, false, false);
		if (isPeriodicCheck && !isPermissionGranted) {
			String permissionRevoked = getString(R.string.toast_permission_revoked);
			Toast.makeText(this, permissionRevoked, Toast.LENGTH_SHORT).show();
		}
		return isPermissionGranted;
	}

	/**
	 * Returns whether the given mode is usable, optionally refreshing the status views.
	 * loadCommandResult is forwarded to updateStatusViews as isRestore, which decides whether a
	 * toast or error dialog follows. Modes other than 0 and SHIZUKU_MODE return false without
	 * touching the views.
	 */
	public final boolean checkPermission(
			int usePermissionMode,
			boolean loadCommandResult,
			boolean updateStatusView
	) {
		boolean isPermissionGranted = false;
		if (usePermissionMode == 0) {  // Root权限
			// Root counts as granted when running echo through the shell returns exit code 0.
			ShellRunner.CommandResult checkSelfRootPermission = ShellRunner.execCommands(
					new String[]{"echo root"},
					true,
					false
			);
			boolean isRootGranted = checkSelfRootPermission.exitCode == 0;

			if (updateStatusView) {
				updateStatusViews(0, isRootGranted, loadCommandResult);
			}

			// The stored flag is written only when it differs, including clearing it when root is
			// now refused. After a refusal, onCreate skips the root probe on the next start.
			if (prefs.isRootEverGranted() != isRootGranted) {
				((SharedPreferences) prefs.prefs).edit().putBoolean((String) prefs.KEY_IS_ROOT_EVER_GRANTED, isRootGranted).apply();
			}
			isPermissionGranted = isRootGranted;
		} else if (usePermissionMode == SHIZUKU_MODE) {  // Shizuku权限
			try {
				// Shizuku versions before v11 are treated as denied, and any exception from the
				// check leaves the result false.
				isPermissionGranted = !Shizuku.isPreV11()
						&& Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED;
			} catch (Exception e) {
				Log.d(logTag, "Failed to checkSelfPermission.");
				Log.d(logTag, e.toString());
			}

			if (updateStatusView) {
				updateStatusViews(SHIZUKU_MODE, isPermissionGranted, loadCommandResult);
			}
		}
		return isPermissionGranted;
	}

	/**
	 * Resets every non-reset server and shows it as loading. It then starts one
	 * PortalSpeedTestTask thread per server and one CurrentPortalSpeedTestTask for the typed
	 * address. Each task receives the main-looper handler along with the views or holders it
	 * needs.
	 */
	@SuppressLint("NotifyDataSetChanged")
	public final void runSpeedTest(boolean isHttps) {
		// 执行网络速度测试
		RecyclerView recyclerView = findViewById(R.id.recyclerViewPortalList);
		Handler handler = new Handler(Looper.getMainLooper());

		Log.d(logTag, "executeSpeedTest: HTTPS => " + isHttps);

		// Indices run from 1 to length, with the item at i - 1. The entry whose address is empty
		// is the reset choice, and its fields stay untouched.
		for (int i = 1; i <= portalServers.length; i++) {
			PortalServerItem server = portalServers[i - 1];

			boolean isResetString = server.address.length() == 0;
			if (!isResetString) {
				server.respCode = 0;
				server.latency = 0;
				server.loading = true;
			}
		}
		RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
		if (adapter != null) {
			// One full notify after all items are marked, since every row with an address has
			// changed.
			adapter.notifyDataSetChanged();
		}

		// Shows the current-address progress bar; it stays visible unless hidden below or updated
		// later.
		updateCurrentSpeed(0, 0, true);

		for (int i = 1; i <= portalServers.length; i++) {
			PortalServerItem server = portalServers[i - 1];

			boolean isResetString = server.address.length() == 0;
			if (isResetString) {
				continue;
			}

			// The Kotlin thread helper is called with start false, so each thread is started
			// explicitly, and priority -1 keeps the default. Each task gets the one-based index i
			// rather than the array position.
			Thread thread = ThreadsKt.thread(
					false,
					false,
					null,
					null,
					-1,
					new PortalSpeedTestTask(
							isHttps,
							this,
							i,
							handler,
							recyclerView
					)
			);
			thread.start();
		}

		Editable text = ((EditText) findViewById(R.id.editTextPortal)).getText();
		// Fresh holders are created per run and handed only to the current-address task.
		ElapsedTimeRef testingElapsedTimes = new ElapsedTimeRef();
		TestingStateRef testingState = new TestingStateRef();
		Thread thread = ThreadsKt.thread(
				false,
				false,
				null,
				null,
				-1,
				new CurrentPortalSpeedTestTask(
						isHttps,
						text,
						testingElapsedTimes,
						testingState,
						this,
						handler)
		);
		String currentPortalAddress = text.toString();

		int minimumLength = 1;
		// The current-address thread is always built but started only when the box holds at least
		// one character; otherwise the progress bar shown above is hidden again.
		if (currentPortalAddress.length() >= minimumLength) {
			thread.start();
		} else {
			ProgressBar progressBar = findViewById(R.id.progressBarCurrentTesting);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Renders the current-address result. Latency 0 or less clears the text, exactly 9999 shows
	 * the timeout message, and any other value fills the result template; respCode 0 clears the
	 * code. Colors come from CaptivePortalProbe for the same raw values. For example, (0, 0, true)
	 * blanks both texts and shows the spinner, which is how runSpeedTest marks a test as started.
	 */
	public final void updateCurrentSpeed(long latency, int respCode, boolean showProgress) {
		TextView textViewCurrentLatency = findViewById(R.id.textViewCurrentLatency);
		TextView textViewCurrentRespCode = findViewById(R.id.textViewCurrentRespCode);

		if (latency <= 0) {
			textViewCurrentLatency.setText("");
		} else if ((int) latency == 9999) {
			textViewCurrentLatency.setText(getString(R.string.ui_recommended_portal_test_speed_timeout));
		} else {
			String speedTestResultTemplate = getString(R.string.ui_recommended_portal_test_speed_result);
			textViewCurrentLatency.setText(String.format(speedTestResultTemplate, latency));
		}
		textViewCurrentLatency.setTextColor(portalHelper.latencyColor(latency));

		if (respCode == 0) {
			textViewCurrentRespCode.setText("");
		} else {
			textViewCurrentRespCode.setText(String.valueOf(respCode));
		}
		textViewCurrentRespCode.setTextColor(portalHelper.statusColor(respCode));

		ProgressBar progressBarCurrentTesting = findViewById(R.id.progressBarCurrentTesting);
		if (showProgress) {
			progressBarCurrentTesting.setVisibility(View.VISIBLE);
		} else {
			progressBarCurrentTesting.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the seven controls that change settings or start tests; updateStatusViews passes the
	 * permission result here.
	 */
	public final void setControlsEnabled(boolean enabled) {
		SwitchCompat switchCaptiveEnabled = findViewById(R.id.switchCaptiveEnabled);
		SwitchCompat switchHttpsEnabled = findViewById(R.id.switchHttpsEnabled);
		EditText editTextPortal = findViewById(R.id.editTextPortal);
		Button buttonApply = findViewById(R.id.buttonApply);
		Button buttonRefreshAirplaneMode = findViewById(R.id.buttonRefreshAirplaneMode);
		Button buttonTestSpeedHttp = findViewById(R.id.buttonTestSpeedHttp);
		Button buttonTestSpeedHttps = findViewById(R.id.buttonTestSpeedHttps);

		switchCaptiveEnabled.setEnabled(enabled);
		switchHttpsEnabled.setEnabled(enabled);
		editTextPortal.setEnabled(enabled);
		buttonApply.setEnabled(enabled);
		buttonRefreshAirplaneMode.setEnabled(enabled);
		buttonTestSpeedHttp.setEnabled(enabled);
		buttonTestSpeedHttps.setEnabled(enabled);
	}

	/**
	 * One probe server row. Name and address are fixed, while respCode, latency and loading are
	 * rewritten in place by runSpeedTest and shown by PortalAdapter. An empty address marks the
	 * reset entry, which speed tests skip.
	 */
	public static final class PortalServerItem {
		public final String name;
		public final String address;
		public int respCode;
		public long latency;
		public boolean loading;

		public PortalServerItem(String name, String address, int respCode, long latency, boolean loading) {

			this.name = name;
			this.address = address;
			this.respCode = respCode;
			this.latency = latency;
			this.loading = loading;
		}

		/**
		 * Yields an entry with an empty name and address, which runSpeedTest skips just like the
		 * reset entry.
		 */
		public PortalServerItem() {
			this("", "", 0, 0, false);
		}

		/**
		 * Equality covers all five fields, so whether two items are equal changes as speed tests
		 * update them.
		 */
		@Override
		public boolean equals(Object other) {
			if (this == other) return true;
			if (!(other instanceof PortalServerItem)) return false;
			PortalServerItem other2 = (PortalServerItem) other;
			if (!Objects.equals(this.name, other2.name)) {
				return false;
			}
			if (!Objects.equals(this.address, other2.address)) {
				return false;
			}
			if (this.respCode != other2.respCode) {
				return false;
			}
			if (this.latency != other2.latency) {
				return false;
			}
			return this.loading == other2.loading;
		}

		@Override
		public int hashCode() {
			// Combines the fields in order with multiplier 31. Unlike equals, it needs a non-null
			// name and address. Its value shifts whenever the mutable result fields change, so
			// items should not sit in hash-based collections while tests run.
			int result = this.name.hashCode();
			int result2 = (((result * 31) + this.address.hashCode()) * 31) + Integer.hashCode(this.respCode);
			int result3 = (result2 * 31) + Long.hashCode(this.latency);
			int result4 = (result3 * 31) + (this.loading ? 1 : 0);
			return result4;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("PortalServerItem(name=");
			sb.append(this.name);
			sb.append(", address=");
			sb.append(this.address);
			sb.append(", respCode=");
			sb.append(this.respCode);
			sb.append(", latency=");
			sb.append(this.latency);
			sb.append(", loading=");
			sb.append(this.loading);
			sb.append(')');
			return sb.toString();
		}
	}

	/**
	 * Binds the shared portalServers array to rows. The array is held by reference, so callers
	 * mutate items and then notify.
	 */
	public static final class PortalAdapter extends RecyclerView.Adapter<PortalAdapter.PortalViewHolder> {
		public PortalServerItem[] items;
		public final Function1<PortalServerItem, Unit> onSelect;

		@SuppressWarnings("unchecked")
		public PortalAdapter(PortalServerItem[] dataSet, Function1<? super PortalServerItem, Unit> onSelect) {
			super();
			this.items = dataSet;
			// The wider consumer type is narrowed for storage.
			this.onSelect = (Function1<PortalServerItem, Unit>) onSelect;
		}

		@Override
		public void onBindViewHolder(PortalViewHolder viewHolder, final int position) {

			Arrays.asList(new String[]{"settings get global captive_portal_detection_enabled"
					, "settings get global captive_portal_mode"});

			Arrays.asList(new String[]{"settings delete global captive_portal_detection_enabled"
					, "settings delete global captive_portal_mode"});

			Arrays.asList(new String[]{"settings put global captive_portal_detection_enabled "
					, "settings put global captive_portal_mode "});

			viewHolder.nameText.setText(items[position].name);

			// Codes of 0 or less show no text, but the color switch below still runs for them.
			if (items[position].respCode <= 0) {
				viewHolder.respCodeText.setText("");
			} else {
				viewHolder.respCodeText.setText(String.valueOf(items[position].respCode));
			}
			// 204 gets the first color, 200 the second, and every other code, including 0, the
			// third.
			viewHolder.respCodeText.setTextColor(Color.parseColor(switch (items[position].respCode) {
				case 204 -> "#1CD500";
				case 200 -> "#FFCB23";
				default -> "#FF0000";
			}));

			if (items[position].latency <= 0) {
				viewHolder.latencyText.setText("");
			} else if ((int) items[position].latency == 9999) {
				viewHolder.latencyText.setText(viewHolder.itemView.getContext().getString(R.string.ui_recommended_portal_test_speed_timeout));
			} else {
				String speedResultTemplate = viewHolder.itemView.getContext().getString(R.string.ui_recommended_portal_test_speed_result);
				viewHolder.latencyText.setText(String.format(speedResultTemplate, items[position].latency));
			}
			// Latency below 80 gets the first color, 80 to 220 inclusive the second, and above 220
			// the third; the timeout value 9999 is also forced to the third. For example, 150
			// gives the second color and 50 the first.
			int milliSeconds = (int) items[position].latency;
			int color = milliSeconds != 9999 ? milliSeconds < 80 ? Color.parseColor("#1CD500") : (milliSeconds >= 80 && milliSeconds <= 220) ?
					Color.parseColor("#FFCB23") : Color.parseColor("#FF0000") : Color.parseColor("#FF0000");
			viewHolder.latencyText.setTextColor(color);

			if (items[position].loading) {
				viewHolder.progressBar.setVisibility(View.VISIBLE);
			} else {
				viewHolder.progressBar.setVisibility(View.GONE);
			}

			PortalServerItem selectedServer = items[position];

			// A new click listener is set on each bind, so a recycled row always reports the item
			// now at its position.
			viewHolder.portalItem.setOnClickListener(new SelectClickListener(
					onSelect, selectedServer));
		}

		@Override
		public PortalViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// Rows are inflated with attachToRoot false because the RecyclerView attaches them
			// itself.
			View view = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.portal_server_item, viewGroup, false);

			return new PortalViewHolder(view);
		}

		/**
		 * Looks up the row's five views once per holder, so binding needs no further findViewById
		 * calls.
		 */
		public static final class PortalViewHolder extends RecyclerView.ViewHolder {
			public final ConstraintLayout portalItem;
			public final TextView nameText;
			public final TextView respCodeText;
			public final TextView latencyText;
			public final ProgressBar progressBar;

			public PortalViewHolder(View view) {
				super(view);

				ConstraintLayout portalItem = view.findViewById(R.id.portalItem);
				this.portalItem = portalItem;

				TextView nameText = view.findViewById(R.id.textViewPortalName);
				this.nameText = nameText;

				TextView respCodeText = view.findViewById(R.id.textViewPortalRespCode);
				this.respCodeText = respCodeText;

				TextView latencyText = view.findViewById(R.id.textViewPortalLatency);
				this.latencyText = latencyText;

				ProgressBar progressBar = view.findViewById(R.id.progressBarPortalTesting);
				this.progressBar = progressBar;
			}
		}

		/**
		 * Row count tracks the array length, including the reset entry.
		 */
		@Override
		public int getItemCount() {
			return items.length;
		}
	}

	/**
	 * Applies a permission result to the screen and, when granted, reloads the current settings
	 * from the device using the same mode. isRestore asks for user feedback: a toast on success, a
	 * non-cancelable error dialog on failure. Without it nothing pops up.
	 */
	public final void updateStatusViews(int usePermission, boolean isPermissionGranted, boolean isRestore) {
		TextView textViewPermissionStatus = findViewById(R.id.textViewPermissionStatus);
		ImageView imageViewPermissionWarning = findViewById(R.id.imageViewPermissionWarning);
		TextView textViewPlan = findViewById(R.id.textViewPlan);
		SwitchCompat switchCaptiveEnabled = findViewById(R.id.switchCaptiveEnabled);
		SwitchCompat switchHttpsEnabled = findViewById(R.id.switchHttpsEnabled);
		EditText editTextPortal = findViewById(R.id.editTextPortal);

		// Controls follow the permission result before any shell command runs.
		setControlsEnabled(isPermissionGranted);

		// 更新权限状态文字和类型
		if (usePermission == 0) {
			setPermissionText(getString(R.string.permission_type_root), isPermissionGranted, textViewPermissionStatus);
		} else if (usePermission == SHIZUKU_MODE) {
			setPermissionText(getString(R.string.permission_type_shizuku), isPermissionGranted, textViewPermissionStatus);
		}

		if (isPermissionGranted) {
			imageViewPermissionWarning.setVisibility(View.GONE);
			// A granted status reuses the plan text's colors; a denied status shows the warning
			// icon and a fixed highlight color.
			textViewPermissionStatus.setTextColor(textViewPlan.getTextColors());
		} else {
			imageViewPermissionWarning.setVisibility(View.VISIBLE);
			textViewPermissionStatus.setTextColor(Color.parseColor("#F3B95B"));
		}

		// 刷新首页"捕获代理开关"与"Https代理开关"等UI
		if (isPermissionGranted) {
			// releasePlan 1 reads with the first get command; every other plan uses the second.
			final int getCommandIndex = releasePlan == 1 ? 0 : 1;
			String getCommand = portalHelper.getGetCommands().get(getCommandIndex);

			boolean isNotPortalMode = portalHelper.isNotPortalMode(captivePlan);

			String getHttpsSwitch;
			if (captivePlan == 1) {
				getHttpsSwitch = "";
			} else {
				getHttpsSwitch = portalHelper.getUseHttpsCommand;
			}
			ShellRunner.CommandResult getCaptiveModeResult = null;

			if (usePermission == 0) {
				getCaptiveModeResult = ShellRunner.execCommands(
						new String[]{getCommand},
						true,
						true
				);
			} else if (usePermission == SHIZUKU_MODE) {
				getCaptiveModeResult = ShellRunner.execShizuku(
						new String[]{getCommand},
						false,
						true
				);
			}

			// 读取捕获代理模式
			boolean updateCaptiveDetectionSwitch = getCaptiveModeResult != null && getCaptiveModeResult.exitCode == 0;

			// The switch changes only on exit code 0; a failed read leaves its previous state.
			if (updateCaptiveDetectionSwitch) {
				Log.d(logTag, "getCaptiveModeResult: " + getCaptiveModeResult.successMsg);

				// Output is lowercased first. "1" and an unset "null" both mean mode 1, "2" and
				// "0" map directly, and anything else becomes 999. Every mode except 0 counts as
				// detection enabled, so "null" turns the switch on and "0" turns it off.
				int captiveMode = switch (getCaptiveModeResult.successMsg.toLowerCase(Locale.ROOT)) {
					case "1", "null" -> 1;
					case "2" -> 2;
					case "0" -> 0;
					default -> 999;
				};

				boolean isCaptiveEnabled = captiveMode != 0;
				switchCaptiveEnabled.setChecked(isCaptiveEnabled);
				Log.d(logTag, "=> CaptiveEnabled: " + isCaptiveEnabled + ", captiveMode: " + captiveMode);
			}

			// Plans where isNotPortalMode holds keep HTTPS as its own setting. It is read first,
			// and then the URL is read from whichever setting the switch now selects.
			if (isNotPortalMode) {
				// 读取Https开关状态
				ShellRunner.CommandResult getHttpsSwitchResult = null;
				if (usePermission == 0) {
					getHttpsSwitchResult = ShellRunner.execCommands(
							new String[]{getHttpsSwitch},
							true,
							true
					);
				} else if (usePermission == SHIZUKU_MODE) {
					getHttpsSwitchResult = ShellRunner.execShizuku(
							new String[]{getHttpsSwitch},
							false,
							true
					);
				}

				if (getHttpsSwitchResult != null && getHttpsSwitchResult.exitCode == 0) {
					// Any output other than exactly "0" counts as HTTPS on, including "null".
					boolean isHttpsEnabled = !getHttpsSwitchResult.successMsg.equals("0");

					Log.d(logTag, "getHttpsSwitchResult: " + getHttpsSwitchResult.successMsg);
					switchHttpsEnabled.setChecked(isHttpsEnabled);
					Log.d(logTag, "=> HttpsEnabled: " + isHttpsEnabled);
				}

				// Reads the switch itself, so a failed HTTPS read falls back to whatever state the
				// switch already had.
				boolean useHttps = switchHttpsEnabled.isChecked();
				String getPortalUrl = portalHelper.selectGetCommand(captivePlan, useHttps);
				ShellRunner.CommandResult getPortalUrlResult = null;
				if (usePermission == 0) {
					getPortalUrlResult = ShellRunner.execCommands(
							new String[]{getPortalUrl},
							true,
							true
					);
				} else if (usePermission == SHIZUKU_MODE) {
					getPortalUrlResult = ShellRunner.execShizuku(
							new String[]{getPortalUrl},
							false,
							true
					);
				}

				if (getPortalUrlResult != null && getPortalUrlResult.exitCode == 0) {
					String currentPortalUrl = getPortalUrlResult.successMsg;

					Log.d(logTag, "getPortalUrlResult: " + currentPortalUrl);

					// An unset URL prints as null and is turned into an empty string before the
					// address is rebuilt.
					if (currentPortalUrl.toLowerCase(Locale.ROOT).equals("null")) {
						currentPortalUrl = "";
					}

					// 恢复输入框内容
					String portalAddress = portalHelper.buildProbeUrl(captivePlan, currentPortalUrl, false);

					// Plans 1 and 2 show the address through the suffix template and leave the box
					// untouched when the address is empty. Other plans always write the normalized
					// address, even an empty one.
					if (captivePlan == 1 || captivePlan == 2) {
						if (portalAddress.length() > 0) {
							String portalWithSuffixTemplate = getString(R.string.captive_portal_with_generate_204_suffix);
							editTextPortal.setText(String.format(portalWithSuffixTemplate, portalAddress));
						}
					} else {
						boolean forceAll = false;
						editTextPortal.setText(portalHelper.normalizeUrl(portalAddress, forceAll));
					}

					Log.d(logTag, "=> Portal URL: " + editTextPortal.getText());
				}
			} else {
				// The remaining plans have no separate HTTPS setting: the HTTPS-variant URL is
				// read and the switch is derived from its scheme.
				String getPortalUrl = portalHelper.selectGetCommand(captivePlan, true);
				ShellRunner.CommandResult getPortalUrlResult = null;
				if (usePermission == 0) {
					getPortalUrlResult = ShellRunner.execCommands(
							new String[]{getPortalUrl},
							true,
							true
					);
				} else if (usePermission == SHIZUKU_MODE) {
					getPortalUrlResult = ShellRunner.execShizuku(
							new String[]{getPortalUrl},
							false,
							true
					);
				}

				boolean isHttpsEnabled;
				if (getPortalUrlResult != null && getPortalUrlResult.exitCode == 0) {
					String currentPortalUrl = getPortalUrlResult.successMsg;

					Log.d(logTag, "getPortalUrlResult: " + currentPortalUrl);

					if (currentPortalUrl.toLowerCase(Locale.ROOT).equals("null")) {
						currentPortalUrl = "";
					}

					// 根据地址前缀判断是否启用https
					isHttpsEnabled = currentPortalUrl.regionMatches(true, 0, "https://", 0, 8);

					// 恢复输入框内容
					String portalAddress = portalHelper.buildProbeUrl(captivePlan, currentPortalUrl, false);

					if (captivePlan == 1 || captivePlan == 2) {
						if (portalAddress.length() > 0) {
							String portalWithSuffixTemplate = getString(R.string.captive_portal_with_generate_204_suffix);
							editTextPortal.setText(String.format(portalWithSuffixTemplate, portalAddress));
						}
					} else {
						boolean forceAll = false;
						editTextPortal.setText(portalHelper.normalizeUrl(portalAddress, forceAll));
					}

					Log.d(logTag, "=> Portal URL: " + portalAddress);
				} else {
					// A failed read turns the HTTPS switch off and leaves the box as it was.
					isHttpsEnabled = false;
				}
				switchHttpsEnabled.setChecked(isHttpsEnabled);
			}

		}

		// 需要显示Toast结果
		if (isRestore && isPermissionGranted) {
			// Feedback shows only when requested; the startup checks in onCreate pass false and
			// stay silent.
			Toast.makeText(this, R.string.toast_permission_granted, Toast.LENGTH_SHORT).show();
		} else if (isRestore) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.alert_error));
			builder.setMessage(getString(R.string.alert_permission_denied));
			builder.setPositiveButton(getString(R.string.alert_confirm), AlertConfirmListener.instance);
			builder.setCancelable(false);
			builder.create().show();
		}
	}

	/**
	 * Fills the status template with the mode label and the granted or denied label.
	 */
	private void setPermissionText(String permissionMode, boolean isPermissionGranted, TextView textViewPermissionStatus) {
		String statusText = getString(isPermissionGranted ? R.string.system_permission_status_granted : R.string.system_permission_status_denied);
		String systemPermissionStatusTemplate = getString(R.string.system_permission_status_template);
		String permissionStatusText = String.format(systemPermissionStatusTemplate, permissionMode, statusText);
		textViewPermissionStatus.setText(permissionStatusText);
	}

	@Override
	public void onBackPressed() {
		// A press while backPressedOnce is already set finishes the activity and starts
		// AppExitTask on a new thread. Every press then sets the flag, shows the exit hint and
		// posts UiUpdateRunnable with code 0 to the main looper after 2000 ms.
		if (backPressedOnce) {
			finish();
			ThreadsKt.thread(true, false, null, null, -1, AppExitTask.INSTANCE);
		}
		this.backPressedOnce = true;
		String pressBackToExit = getString(R.string.ui_press_back_to_exit);
		Toast.makeText(this, pressBackToExit, Toast.LENGTH_SHORT).show();
		new Handler(Looper.getMainLooper()).postDelayed(new UiUpdateRunnable(this, 0), 2000);
	}

}
