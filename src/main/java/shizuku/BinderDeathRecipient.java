/*
 * When a binder linked to this recipient dies, it calls Shizuku.onBinderReceived with null for
 * both arguments.
 */
package shizuku;

import android.os.IBinder;

public final class BinderDeathRecipient implements IBinder.DeathRecipient {
   /**
    * Stateless, so this one shared instance serves every binder linked to it.
    */
   public static final BinderDeathRecipient INSTANCE = new BinderDeathRecipient();

   @Override
   public final void binderDied() {
      Shizuku.onBinderReceived(null, null);
   }
}
