package v3;

import android.os.IBinder;

import shizuku.Shizuku;

public final class a_2 implements IBinder.DeathRecipient {
   /**
    * Stateless, so this one shared instance serves every binder linked to it.
    */
   public static final a_2 a = new a_2();

   @Override
   public final void binderDied() {
      Shizuku.onBinderReceived(null, null);
   }
}
