/*
 * Runnable that clears the Host's pending state and then applies the stored Update. Both steps run
 * inside BaseEditor's shared lock, so no other holder of that lock runs between them.
 */
package android.core;

import kotlin.Unit;

public final class LockedUpdateTask implements Runnable {
   public final Host host;
   public final Update update;

   @Override
   public void run() {
      synchronized (BaseEditor.Companion.getLock()) {
         Host.setPendingState(host, null);
         Host.applyStateFor(host, update);
         Unit unit = Unit.INSTANCE;
      }
   }

   public LockedUpdateTask(Host host, Update update) {
      this.host = host;
      this.update = update;
   }
}
