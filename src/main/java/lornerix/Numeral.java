/*
 * Pairs a BigDecimal value with an optional format and radix, and streams them. writeState writes
 * the value object, then a presence flag and the enum name for the radix, then a presence flag and
 * the format's own state. readState reads in that order, but reads radix and format only for
 * version 14 or later and otherwise leaves both as they were. The context field is never written
 * or read.
 */
package lornerix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Číselná hodnota s formátem a soustavou.
 */
public class Numeral implements Serializable  {
   
   /**
    * With this constructor, a readState of a pre-14 stream leaves radix and format null.
    */
   public Numeral() {
   
   }

   public Numeral(BigDecimal value, Expression format, Radix radix) {
      this.value = value;
      this.format = format;
      this.radix = radix;
   }

   private BigDecimal value;
   private Expression format;
   private Radix radix;
   private NumberText context;


   public BigDecimal getValue() {
      return value;
   }
   public Expression getFormat() {
      return format;
   }
   public Radix getRadix() {
      return radix;
   }
   public void setRadix(Radix radix) {
      this.radix = radix;
   }
   public NumberText getContext() {
      return context;
   }
   public void setContext(NumberText context) {
      this.context = context;
   }

   public void writeState(ObjectOutputStream stream) throws IOException {

      stream.writeObject(value);
      stream.writeBoolean(radix != null);
      if (radix != null)
         stream.writeUTF(radix.name());
      stream.writeBoolean(format == null ? false : true);
      if (format != null)
         format.writeState(stream);
   }

   public void readState(ObjectInputStream stream, Version version) throws IOException, ClassNotFoundException {

      value = (BigDecimal) stream.readObject();
      if (version.isAtLeast(14)) {
         boolean hasRadix = stream.readBoolean();
         if (hasRadix)
            radix = Radix.valueOf(stream.readUTF());
         else
            radix = null;
         boolean hasFormat = stream.readBoolean();
         if (hasFormat) {
            // A new format is created here and fills itself from the stream using the same
            // version.
            format = new Expression();
            format.readState(stream, version);
         } else
            format = null;
      }
   }

}
