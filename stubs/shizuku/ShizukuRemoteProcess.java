package shizuku;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the process that the Shizuku service hands back: here a process on this machine.
 * remote holds it; LIVE holds the live ones.
 */
public class ShizukuRemoteProcess extends Process {
    /**
     * A process leaves LIVE only through destroy, not when it exits on its own.
     */
    public static final Set<ShizukuRemoteProcess> LIVE = Collections.synchronizedSet(new HashSet<>());

    public Process remote;

    public ShizukuRemoteProcess(Process process) {
        remote = process;
        LIVE.add(this);
    }

    @Override
    public OutputStream getOutputStream() {
        return remote.getOutputStream();
    }

    @Override
    public InputStream getInputStream() {
        return remote.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return remote.getErrorStream();
    }

    @Override
    public int waitFor() throws InterruptedException {
        return remote.waitFor();
    }

    @Override
    public int exitValue() {
        return remote.exitValue();
    }

    @Override
    public void destroy() {
        remote.destroy();
        LIVE.remove(this);
    }
}
