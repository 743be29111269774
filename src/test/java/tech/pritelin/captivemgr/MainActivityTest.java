/*
 * Drives MainActivity end to end under Robolectric against a settings file named by
 * STUB_SETTINGS_FILE. The tests seed it one key=value per line, and its contents afterwards show
 * what the app's commands wrote. Each test wipes the file, may seed it, starts the activity and
 * grants root or Shizuku through the real buttons. It then acts through the views and checks both
 * the views and the file. Background work is awaited by pumping the main looper until a toast or
 * view state appears. tearDown destroys the activity and clears Shizuku's static granted flag, so
 * no test leaks state into the next.
 */
package tech.pritelin.captivemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import shizuku.Shizuku;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Read once when the class loads; if the variable is unset, Paths.get throws on null and every
     * test in the class fails.
     */
    private static final Path STATE = Paths.get(System.getenv("STUB_SETTINGS_FILE"));

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void clearDevice() throws Exception {
        // Deleting the file, rather than emptying it, means state() starts from "" in every test.
        Files.deleteIfExists(STATE);
    }

    /** Ends the activity, which also takes its listener off Shizuku, then revokes Shizuku. */
    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Tests that never start an activity leave controller null and skip this.
            controller.pause().stop().destroy();
        }
        // granted is a private static field, so it is set through reflection with a null target.
        Field granted = Shizuku.class.getDeclaredField("granted");
        granted.setAccessible(true);
        granted.setBoolean(null, false);
    }

    // --- helpers ---

    private static void seed(String... lines) throws Exception {
        // Files.write replaces the whole file and ends each line with the platform line separator;
        // seed() with no lines leaves an empty file that still exists.
        Files.write(STATE, Arrays.asList(lines));
    }

    private static String state() throws Exception {
        // A missing file reads as "", the same as an empty one.
        return Files.exists(STATE) ? Files.readString(STATE) : "";
    }

    /** Runs the main looper until the app's threads bring the condition about. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // There is a 20 s ceiling. Each round runs 20 ms of main-looper time, then sleeps 20 ms of
        // real time so worker threads can progress and post back.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void waitForToast(Context context, int stringId) throws InterruptedException {
        String text = context.getString(stringId);
        // Only the latest toast counts: the condition holds once the most recent toast carries
        // this text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume, so its views are ready when
        // this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Makes something while the build reports this API and release. */
    private static <T> T asBuild(int api, String release, Supplier<T> make) {
        // The old values are kept and restored in finally, so Build is as it was for later tests
        // even if make throws.
        int sdk = Build.VERSION.SDK_INT;
        String os = Build.VERSION.RELEASE;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", api);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", release);
        try {
            return make.get();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", os);
        }
    }

    /** The constructor fixes the plans from the build: it sees this API and release. */
    private MainActivity startAs(int api, String release) {
        // Only buildActivity, which runs the constructor, sees the faked build; setup() then runs
        // with the real values.
        controller = asBuild(api, release, () -> Robolectric.buildActivity(MainActivity.class)).setup();
        activity = controller.get();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SwitchCompat switchView(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        // performClick runs the listener directly; idle() then runs what it posted to the main
        // looper, but not work still running on other threads.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantRoot() throws InterruptedException {
        click(R.id.buttonAuth);
        // Granting finishes asynchronously, so the test waits for the granted toast rather than
        // reading the views at once.
        waitForToast(activity, R.string.toast_permission_granted);
    }

    private void apply(String address) {
        activity.<TextView>findViewById(R.id.editTextPortal).setText(address);
        click(R.id.buttonApply);
    }

    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No showing dialog gives null, so an assert against the expected message fails instead of
        // reading an old dialog.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        // AlertDialog puts its message text in the view with the platform id android.R.id.message.
        return message == null ? null : message.getText().toString();
    }

    private RecyclerView.ViewHolder row(int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewPortalList);
        // Gives null for a position that has no bound row, such as one scrolled off screen.
        return list.findViewHolderForAdapterPosition(position);
    }

    // --- one test a job ---

    @Test
    public void startShowsTheDeviceAndLocksTheControls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so theme mode 1 is stored before setup reads it; the last
        // assert expects it to give MODE_NIGHT_NO.
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("custom_theme_mode", 1).commit();
        start();

        assertEquals("Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")", text(R.id.textViewSystemVersion));
        assertEquals(Build.MANUFACTURER, text(R.id.textViewManufacturer));
        assertEquals(Build.MODEL, text(R.id.textViewModel));
        assertEquals("Release plan 2, captive plan 3", text(R.id.textViewPlan));
        assertEquals("Captive Portal Settings · release 3.2", text(R.id.textViewSignature));
        // Shizuku is not granted, root never was: root is shown as denied without a shell.
        assertTrue(activity.<android.widget.RadioButton>findViewById(R.id.radioButtonRoot).isChecked());
        assertEquals("Root permission: denied", text(R.id.textViewPermissionStatus));
        assertFalse(activity.findViewById(R.id.buttonApply).isEnabled());
        assertFalse(activity.findViewById(R.id.editTextPortal).isEnabled());
        assertFalse(switchView(R.id.switchCaptiveEnabled).isEnabled());
        // The HTTPS card shows because this build's captive plan has an HTTPS setting;
        // plansFollowApiAndRelease checks that plan 1 hides it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardViewEnableHttps).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recyclerViewPortalList);
        assertEquals(10, list.getAdapter().getItemCount());
        // Both counts are 10: every list item is bound as a child at once.
        assertEquals(10, list.getChildCount());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void startProbesRootOnlyWhenItWasGrantedBefore() {
        Context context = RuntimeEnvironment.getApplication();
        // With is_root_ever_granted stored, startup checks root by itself, so the controls unlock
        // without a click on buttonAuth.
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("is_root_ever_granted", true).commit();
        start();

        assertEquals("Root permission: granted", text(R.id.textViewPermissionStatus));
        assertTrue(activity.hasPermission);
        assertTrue(activity.findViewById(R.id.buttonApply).isEnabled());
        // Startup shows no granted toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantRootReadsTheSettings() throws Exception {
        // Mode 0 and use_https 0 should turn both switches off, and the HTTP URL should appear in
        // the box without its scheme.
        seed("global/captive_portal_mode=0", "global/captive_portal_use_https=0",
                "global/captive_portal_http_url=http://probe.example/generate_204");
        start();
        grantRoot();

        assertEquals("Root permission: granted", text(R.id.textViewPermissionStatus));
        assertTrue(activity.findViewById(R.id.buttonApply).isEnabled());
        // A successful grant is stored in preferences, which is what the startup check in the
        // previous test reads.
        assertTrue(activity.prefs.isRootEverGranted());
        assertFalse(switchView(R.id.switchCaptiveEnabled).isChecked());
        assertFalse(switchView(R.id.switchHttpsEnabled).isChecked());
        assertEquals("probe.example/generate_204", text(R.id.editTextPortal));
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewPermissionWarning).getVisibility());
    }

    @Test
    public void grantShizukuThroughThePermissionRequest() throws Exception {
        // With use_https 1, the box is expected to show the HTTPS URL without its scheme.
        seed("global/captive_portal_use_https=1", "global/captive_portal_https_url=https://secure.example/generate_204");
        start();
        // Changing the radio button alone rechecks permission; Shizuku is not granted yet, so the
        // status reads denied.
        click(R.id.radioButtonShizuku);
        assertEquals("Shizuku permission: denied", text(R.id.textViewPermissionStatus));

        // In Shizuku mode this click goes through the Shizuku permission request, and the granted
        // toast marks it done.
        click(R.id.buttonAuth);
        waitForToast(activity, R.string.toast_permission_granted);

        assertEquals(activity.SHIZUKU_MODE, activity.permissionMode);
        assertEquals("Shizuku permission: granted", text(R.id.textViewPermissionStatus));
        assertTrue(activity.findViewById(R.id.buttonApply).isEnabled());
        // The captive switch is on although no mode was seeded: an unset mode counts as on.
        assertTrue(switchView(R.id.switchCaptiveEnabled).isChecked());
        assertTrue(switchView(R.id.switchHttpsEnabled).isChecked());
        assertEquals("secure.example/generate_204", text(R.id.editTextPortal));
    }

    @Test
    public void radioSwitchChangesTheModeAndChecksItAgain() throws Exception {
        start();
        grantRoot();

        // Root stays granted, but the new mode is checked from scratch, so Apply locks again.
        click(R.id.radioButtonShizuku);
        assertEquals(activity.SHIZUKU_MODE, activity.permissionMode);
        assertEquals("Shizuku permission: denied", text(R.id.textViewPermissionStatus));
        assertFalse(activity.findViewById(R.id.buttonApply).isEnabled());

        // Returning to root rechecks it, and since root was granted earlier, the controls unlock
        // again.
        click(R.id.radioButtonRoot);
        assertEquals(0, activity.permissionMode);
        assertEquals("Root permission: granted", text(R.id.textViewPermissionStatus));
        assertTrue(activity.hasPermission);
    }

    @Test
    public void captiveSwitchTapWritesTheMode() throws Exception {
        start();
        grantRoot();
        SwitchCompat captive = switchView(R.id.switchCaptiveEnabled);
        assertTrue(captive.isChecked());

        // setPressed marks the change as the user's; per ResultUiRunnable, a change made from code
        // runs no command.
        captive.setPressed(true);
        captive.performClick();
        // The command finishes in the background; this toast is ResultUiRunnable's exit-code-0
        // path.
        waitForToast(activity, R.string.captive_portal_switch_succeed);

        // Turning the check off writes mode 0 to the settings file.
        assertTrue(state().contains("global/captive_portal_mode=0"));
        assertFalse(captive.isChecked());
    }

    @Test
    public void applyWritesTheProbeUrls() throws Exception {
        start();
        grantRoot();

        // An address with a scheme is refused with the invalid dialog, and nothing is written.
        apply("http://probe.example/generate_204");
        assertEquals(activity.getString(R.string.captive_portal_invalid), dialogMessage());
        assertEquals("", state());
        ShadowDialog.getLatestDialog().dismiss();

        switchView(R.id.switchHttpsEnabled).setChecked(false);
        apply("probe.example/generate_204");
        waitForToast(activity, R.string.captive_portal_server_apply_succeed);

        String settings = state();
        assertTrue(settings.contains("global/captive_portal_use_https=0"));
        assertTrue(settings.contains("global/captive_portal_http_url=http://probe.example/generate_204"));
        assertTrue(settings.contains("global/captive_portal_https_url=http://probe.example/generate_204"));
    }

    @Test
    public void applyEmptyAddressRestoresTheDefaults() throws Exception {
        seed("global/captive_portal_use_https=0", "global/captive_portal_http_url=http://a.example/generate_204",
                "global/captive_portal_https_url=https://a.example/generate_204");
        start();
        grantRoot();
        assertFalse(switchView(R.id.switchHttpsEnabled).isChecked());

        // An empty box deletes the settings instead of writing them, so no captive_portal key is
        // left.
        apply("");
        waitForToast(activity, R.string.captive_portal_server_apply_succeed);

        assertFalse(state().contains("captive_portal"));
        // With use_https deleted, the HTTPS switch is checked again to match the system default,
        // which is HttpsSwitchResetRunnable's job.
        assertTrue(switchView(R.id.switchHttpsEnabled).isChecked());
    }

    @Test
    public void refreshCyclesWifiAndData() throws Exception {
        // The disabled line is seeded so that the enable line found afterwards shows the refresh
        // really switched wifi back on.
        seed("svc/wifi=disable");
        start();
        grantRoot();

        // The refresh button is expected to end with both wifi and mobile data enabled.
        click(R.id.buttonRefreshAirplaneMode);
        waitForToast(activity, R.string.icons_refresh_tool_done);

        assertTrue(state().contains("svc/wifi=enable"));
        assertTrue(state().contains("svc/data=enable"));
    }

    @Test
    public void speedTestTimesTheTypedAddressAndTheList() throws Exception {
        // Port 0 picks a free local port. The handler answers every /generate_204 request with
        // 204, and -1 means no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/generate_204", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            start();
            grantRoot();
            activity.<TextView>findViewById(R.id.editTextPortal)
                    .setText("127.0.0.1:" + server.getAddress().getPort() + "/generate_204");

            click(R.id.buttonTestSpeedHttp);
            // Waits for the typed address and for every listed server, since they run as separate
            // tasks.
            waitFor(() -> !text(R.id.textViewCurrentRespCode).isEmpty()
                    && Arrays.stream(activity.portalServers).noneMatch(item -> item.loading));
            // A further 100 ms of looper time lets the posted notifyItemChanged calls rebind the
            // rows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

            assertEquals("204", text(R.id.textViewCurrentRespCode));
            assertTrue(text(R.id.textViewCurrentLatency).matches("\\d+ ms"));
            assertEquals(View.GONE, activity.findViewById(R.id.progressBarCurrentTesting).getVisibility());
            // The listed hosts are unknown here: each times out.
            MainActivity.PortalAdapter.PortalViewHolder first = (MainActivity.PortalAdapter.PortalViewHolder) row(0);
            // A failed fetch stores latency 9999, which the row shows as this timeout string.
            assertEquals(activity.getString(R.string.ui_recommended_portal_test_speed_timeout), first.latencyText.getText().toString());
            assertEquals(View.GONE, first.progressBar.getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pickingARowFillsTheBoxOnlyWhileUnlocked() throws Exception {
        start();
        row(0).itemView.performClick();
        assertEquals("", text(R.id.editTextPortal));

        grantRoot();
        row(0).itemView.performClick();
        assertEquals("connect.rom.miui.com/generate_204", text(R.id.editTextPortal));
        row(9).itemView.performClick();
        assertEquals("", text(R.id.editTextPortal));
    }

    @Test
    public void typingClearsTheLastResult() {
        start();
        // Fills the result views directly with latency 120 and code 204, without any fetch.
        activity.updateCurrentSpeed(120, 204, false);
        assertEquals("204", text(R.id.textViewCurrentRespCode));

        // setText alone counts as an edit here and clears both result views.
        activity.<TextView>findViewById(R.id.editTextPortal).setText("x");

        assertEquals("", text(R.id.textViewCurrentRespCode));
        assertEquals("", text(R.id.textViewCurrentLatency));
    }

    @Test
    public void backTwiceExits() throws Exception {
        start();
        // The first press only shows the exit hint toast and sets backPressedOnce.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.ui_press_back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The flag clears after 2 s: the next press counts as a first one again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.backPressedOnce);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // A second press within 2 s finishes the activity and, through AppExitTask, kills the
        // process; the kill is seen through ShadowProcess, possibly later, so the test waits for
        // it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
    }
    // --- the rules the jobs rest on ---

    @Test
    public void addressCheckRefusesSpacesSemicolonsAndSchemes() throws Exception {
        start();
        grantRoot();
        // A space, a semicolon (which a shell reads as a command separator) and a scheme are each
        // refused.
        for (String address : new String[]{"probe example/generate_204", "probe.example;reboot", "https://probe.example"}) {
            apply(address);
            assertEquals(address, activity.getString(R.string.captive_portal_invalid), dialogMessage());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // None of the three refused addresses reached the settings file.
        assertEquals("", state());
    }

    @Test
    public void addressCheckNeedsGenerate204OnPlanTwoWhichWritesTheServer() throws Exception {
        // API 24 with release 7.0 gives captive plan 2, the plan that writes the server setting.
        startAs(24, "7.0");
        grantRoot();

        // On plan 2, an address whose path is not generate_204 is refused.
        apply("probe.example/x");
        assertEquals(activity.getString(R.string.captive_portal_invalid), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        apply("probe.example/generate_204");
        waitForToast(activity, R.string.captive_portal_server_apply_succeed);
        // Only the host is stored: probe.example/generate_204 becomes probe.example, and the
        // newline shows the stored value ends right there.
        assertTrue(state().contains("global/captive_portal_server=probe.example\n"));
        assertFalse(state().contains("captive_portal_http_url"));
    }

    @Test
    public void plansFollowApiAndRelease() {
        // Each row is API, release, release plan and captive plan. The 7.1, 7.1.1 and 7.1.2 rows
        // share API 25 but differ, so the release string matters as well as the API.
        Object[][] cases = {
                {20, "4.4", 2, 3}, {21, "5.0", 1, 1}, {23, "6.0", 1, 1}, {24, "7.0", 1, 2},
                {25, "7.1", 1, 2}, {25, "7.1.1", 1, 3}, {25, "7.1.2", 2, 3}, {26, "8.0", 2, 3},
        };
        for (Object[] c : cases) {
            // MainActivity::new runs only the constructor under the faked build, with no lifecycle
            // calls.
            MainActivity plans = asBuild((int) c[0], (String) c[1], MainActivity::new);
            assertEquals(Arrays.toString(c), c[2], plans.releasePlan);
            assertEquals(Arrays.toString(c), c[3], plans.captivePlan);
        }
        // Captive plan 1 has no HTTPS setting: its card is hidden.
        startAs(23, "6.0");
        assertEquals(View.GONE, activity.findViewById(R.id.cardViewEnableHttps).getVisibility());
    }

    @Test
    public void statusReadsNullZeroAndOtherOutput() throws Exception {
        start();
        grantRoot();
        SwitchCompat captive = switchView(R.id.switchCaptiveEnabled);
        SwitchCompat https = switchView(R.id.switchHttpsEnabled);
        String[][] cases = {
                // mode, use_https, https url -> captive, https, box
                {"0", "1", "https://s.example/generate_204", "false", "true", "s.example/generate_204"},
                {"2", "0", "null", "true", "false", ""},
                {"abc", "5", "null", "true", "true", ""},
        };
        // Mode reads as off only for 0, and use_https only for 0, so 2, abc and 5 all read as on;
        // a URL of null leaves the box empty.
        for (String[] c : cases) {
            seed("global/captive_portal_mode=" + c[0], "global/captive_portal_use_https=" + c[1],
                    "global/captive_portal_https_url=" + c[2], "global/captive_portal_http_url=null");
            // The settings are reseeded and reread in place, without starting a new activity.
            activity.updateStatusViews(0, true, false);
            assertEquals(Arrays.toString(c), Boolean.parseBoolean(c[3]), captive.isChecked());
            assertEquals(Arrays.toString(c), Boolean.parseBoolean(c[4]), https.isChecked());
            assertEquals(Arrays.toString(c), c[5], text(R.id.editTextPortal));
        }
        // Unset settings print "null": the check counts as on.
        seed();
        activity.updateStatusViews(0, true, false);
        assertTrue(captive.isChecked());
        assertTrue(https.isChecked());
    }
}
