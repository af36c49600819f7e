/*
 * Holds an optional first and last date plus an enabled flag, and streams them to and from object
 * streams in a fixed order. writeState emits first, last, enabled, then extraDate, each date as
 * epoch milliseconds with -1 for null. readState consumes the same order and reads the trailing
 * extraDate only for version 14 or later, leaving it as it was for older streams.
 */
package lornerix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

/**
 * Jednoduchý rozsah datumů.
 */
public class DateSpan {

   public Date getFirstDate() {
      return firstDate;
   }
   public void setFirstDate(Date firstDate) {
      this.firstDate = firstDate;
   }

   public Date getLastDate() {
      return lastDate;
   }
   public void setLastDate(Date lastDate) {
      this.lastDate = lastDate;
   }
   public boolean isEnabled() {
      return enabled;
   }
   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }
   private Date firstDate = null;
   private Date extraDate = null;
   private Date lastDate = null;
   /**
    * Defaults to true, so a freshly built span is active.
    */
   private boolean enabled = true;

   public void writeState(ObjectOutputStream stream) throws IOException {

      stream.writeLong(firstDate != null ? firstDate.getTime() : -1);
      stream.writeLong(lastDate != null ? lastDate.getTime() : -1);
      stream.writeBoolean(enabled);
      stream.writeLong(extraDate != null ? extraDate.getTime() : -1);
   }

   public void readState(ObjectInputStream stream, Version version) throws IOException {

      long time = stream.readLong();
      firstDate = time == -1 ? null : new Date(time);
      time = stream.readLong();
      lastDate = time == -1 ? null : new Date(time);
      enabled = stream.readBoolean();
      if (version.isAtLeast(14)) {
         time = stream.readLong();
         extraDate = time == -1 ? null : new Date(time);
      }
   }

}
