/*
 * Robolectric tests for the rules under the screens. They cover which settings command each plan
 * selects, how probe URLs are stripped and built, and which colour marks a response code or
 * latency. They also cover what ShellRunner.execCommands returns, and the ordering and cycle
 * refusal of AppPreferences.dfs. Each test calls the helpers directly on one CaptivePortalProbe or
 * a fresh AppPreferences, so no activity starts.
 */
package app.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.graphics.Color;

import androidx.collection.SimpleArrayMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PortalRulesTest {
    /**
     * Color.parseColor gives packed ARGB ints, which the colour helpers' results are compared
     * against.
     */
    private static final int GREEN = Color.parseColor("#1CD500");
    private static final int YELLOW = Color.parseColor("#FFCB23");
    private static final int RED = Color.parseColor("#FF0000");

    private final CaptivePortalProbe probe = new CaptivePortalProbe();

    @Test
    public void commandsFollowThePlan() {
        // Plans 1 and 2 use the single delete command whatever the HTTPS flag is; only plan 3
        // chooses by the flag.
        assertEquals(probe.getDeleteServerCommand(), probe.selectDeleteCommand(1, true));
        assertEquals(probe.getDeleteServerCommand(), probe.selectDeleteCommand(2, false));
        assertEquals(probe.getDeleteHttpsUrlCommand(), probe.selectDeleteCommand(3, true));
        assertEquals(probe.getDeleteHttpUrlCommand(), probe.selectDeleteCommand(3, false));
        // Get commands split the same way: plan 2 reads the server setting, and plan 3 reads the
        // URL the flag picks.
        assertEquals(probe.getGetServerCommand(), probe.selectGetCommand(2, true));
        assertEquals(probe.getGetHttpsUrlCommand(), probe.selectGetCommand(3, true));
        assertEquals(probe.getGetHttpUrlCommand(), probe.selectGetCommand(3, false));
    }

    @Test
    public void probeUrlsDropSchemesAndOnServerPlansTheSuffix() {
        // On plan 2 the scheme and the /generate_204 suffix are both dropped, leaving only the
        // host.
        assertEquals("s.example", probe.buildProbeUrl(2, "http://s.example/generate_204", true));
        assertEquals("https://s.example/generate_204", probe.buildProbeUrl(3, "http://s.example/generate_204", true));
        assertEquals("http://s.example", probe.buildProbeUrl(3, "s.example", false));
        assertEquals("a/b", probe.normalizeUrl("https://a/http://b", false));
        // With the flag true, a generate_204 that is not the last path segment stays in place.
        assertEquals("a/generate_204/x", probe.normalizeUrl("a/generate_204/x", true));
    }

    @Test
    public void coloursMarkCodesAndLatency() {
        // Only 204 is green; 200 is yellow, and 0, the failed-fetch code, is red.
        assertEquals(GREEN, probe.statusColor(204));
        assertEquals(YELLOW, probe.statusColor(200));
        assertEquals(RED, probe.statusColor(0));
        // Latency bands: below 80 is green, 80 through 220 is yellow, above 220 is red, so the
        // failure latency 9999 is red.
        assertEquals(GREEN, probe.latencyColor(79));
        assertEquals(YELLOW, probe.latencyColor(80));
        assertEquals(YELLOW, probe.latencyColor(220));
        assertEquals(RED, probe.latencyColor(221));
        assertEquals(RED, probe.latencyColor(9999));
    }

    @Test
    public void shellRunnerGivesExitCodeAndJoinedOutput() {
        // Standard output lines are joined with no separator and standard error is left out. So a,
        // then b to stderr, then c gives ac, and exit 3 becomes the exit code.
        ShellRunner.CommandResult result = ShellRunner.execCommands(new String[]{"echo a", "echo b >&2", "echo c", "exit 3"}, false, true);
        assertEquals(3, result.exitCode);
        assertEquals("ac", result.successMsg);
        // With the third argument false, successMsg stays null.
        assertNull(ShellRunner.execCommands(new String[]{"echo a"}, false, false).successMsg);
        // An empty command array yields exit code -1.
        assertEquals(-1, ShellRunner.execCommands(new String[0], false, true).exitCode);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void graphSortsDependenciesFirstAndRefusesCycles() {
        AppPreferences graph = new AppPreferences();
        // The fields of AppPreferences are used as they stand: KEY_IS_ROOT_EVER_GRANTED as the
        // edge map, KEY_CUSTOM_THEME_MODE as the result list, and prefs as the visited set.
        SimpleArrayMap edges = (SimpleArrayMap) graph.KEY_IS_ROOT_EVER_GRANTED;
        edges.put("app", new ArrayList<>(List.of("lib", "core")));
        edges.put("lib", new ArrayList<>(List.of("core")));
        graph.addNode("app");
        graph.addNode("core");
        ArrayList result = (ArrayList) graph.KEY_CUSTOM_THEME_MODE;
        // app needs lib and core, and lib needs core. A dependencies-first walk therefore yields
        // core, then lib, then app.
        graph.dfs("app", result, (HashSet) graph.prefs);
        assertEquals(List.of("core", "lib", "app"), result);

        // The edge from core to app closes the loop app, lib, core, app, and dfs is expected to
        // throw a RuntimeException.
        edges.put("core", new ArrayList<>(List.of("app")));
        assertThrows(RuntimeException.class, () -> graph.dfs("app", new ArrayList(), new HashSet()));
    }
}
