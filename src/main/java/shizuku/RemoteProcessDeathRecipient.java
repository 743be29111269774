/*
 * Watches the binder of one ShizukuRemoteProcess. When that binder dies, it clears the process's
 * remote reference so later reads see null, then logs the death at verbose level.
 */
package shizuku;

import android.os.IBinder;
import android.util.Log;

public final class RemoteProcessDeathRecipient implements IBinder.DeathRecipient {
   public final ShizukuRemoteProcess process;

   @Override
	public final void binderDied() {
        process.remote = null;
        Log.v("ShizukuRemoteProcess", "remote process is dead");
        // Drops the dead process from the live ones.
        ShizukuRemoteProcess.LIVE.remove(process);
    }

    public RemoteProcessDeathRecipient(ShizukuRemoteProcess process) {
        this.process = process;
    }
}
