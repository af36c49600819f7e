/*
 * A PointD that carries a mutable public count and the FunctionPlot fixed when it is built.
 */
package android.core;

public final class CounterNode extends PointD {
   public int count;
   public final FunctionPlot plot;

   public final int getCount() {
      return this.count;
   }

   public final void setCount(int count) {
      this.count = count;
   }

   public CounterNode(FunctionPlot plot) {
      this.plot = plot;
   }
}
