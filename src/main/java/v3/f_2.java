package v3;

import android.os.IBinder;
import android.util.Log;

public final class f_2 implements IBinder.DeathRecipient {
   public final g_2 a;

   @Override
	public final void binderDied() {
        g_2 process = a;
        process.j = null;
        Log.v("ShizukuRemoteProcess", "remote process is dead");
        // Drops the dead process from the static collection m.
        g_2.m.remove(process);
    }

    public f_2(g_2 process) {
        this.a = process;
    }
}
