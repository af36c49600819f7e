/*
 * Seven listener callbacks; only onEvent takes an argument, a ChartEvent.
 */
package android.core;

public interface StateListener {
   public void onBegin();

   public void onClose();

   public void onEvent(ChartEvent event);

   public void onHide();

   public void onKill();

   public void onLoad();

   public void onShow();
}
