package shizuku;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Shizuku service, a host app that runs shell commands for other apps. It starts
 * running with the permission not yet granted; a request is allowed, as by a user who taps allow,
 * and the commands run as processes on this machine.
 */
public final class Shizuku {
    public interface OnRequestPermissionResultListener {
        void onRequestPermissionResult(int requestCode, int grantResult);
    }

    private static final List<OnRequestPermissionResultListener> listeners = new CopyOnWriteArrayList<>();
    private static boolean binderAlive = true;
    private static boolean granted;

    private Shizuku() {
    }

    public static void addRequestPermissionResultListener(OnRequestPermissionResultListener listener) {
        listeners.add(listener);
    }

    public static boolean removeRequestPermissionResultListener(OnRequestPermissionResultListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Always false here; the real call checks the service version.
     */
    public static boolean isPreV11() {
        return false;
    }

    public static int checkSelfPermission() {
        if (!binderAlive) {
            throw new IllegalStateException("binder haven't been received");
        }
        return granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }

    public static void requestPermission(int requestCode) throws RemoteException {
        if (!binderAlive) {
            throw new RemoteException("the Shizuku service is not running");
        }
        // Granted at once without asking the user, unlike the real service, which shows a prompt.
        granted = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnRequestPermissionResultListener listener : listeners) {
                listener.onRequestPermissionResult(requestCode, PackageManager.PERMISSION_GRANTED);
            }
        });
    }

    /**
     * Runs the command on this device, needing neither a live binder nor permission.
     */
    public static ShizukuRemoteProcess newProcess(String[] cmd, String[] env, String dir) {
        try {
            return new ShizukuRemoteProcess(Runtime.getRuntime().exec(cmd, env, dir == null ? null : new File(dir)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null binder means that the service is gone.
     */
    public static void onBinderReceived(IBinder binder, String packageName) {
        binderAlive = binder != null;
    }
}
