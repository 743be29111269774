package v3;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the process that the Shizuku service hands back: here a process on this machine.
 * j holds it; m holds the live ones.
 */
public class g_2 extends Process {
    public static final Set<g_2> m = Collections.synchronizedSet(new HashSet<>());

    public Process j;

    public g_2(Process process) {
        j = process;
        m.add(this);
    }

    @Override
    public OutputStream getOutputStream() {
        return j.getOutputStream();
    }

    @Override
    public InputStream getInputStream() {
        return j.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return j.getErrorStream();
    }

    @Override
    public int waitFor() throws InterruptedException {
        return j.waitFor();
    }

    @Override
    public int exitValue() {
        return j.exitValue();
    }

    @Override
    public void destroy() {
        j.destroy();
        m.remove(this);
    }
}
