package v3;

import android.os.IBinder;

public final class a_2 implements IBinder.DeathRecipient {
   /**
    * Stateless, so this one shared instance serves every binder linked to it.
    */
   public static final a_2 a = new a_2();

   @Override
   public final void binderDied() {
      e_2.e(null, null);
   }
}
