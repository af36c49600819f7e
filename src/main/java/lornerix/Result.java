package lornerix;

import java.io.Serializable;

/**
 * Struktura s výsledkem výpočtu.
 */
public class Result implements Serializable {

   /**
    * Pokud je true, použij {@link #expression}, jinak pracuj s {@link #value}.
    */
   boolean usesExpression;

   /**
    * Textová forma výpočtu.
    * Platí pouze pokud {@link #usesExpression} je true.
    */
   NumberText expression;

   /**
    * Kód tlačítka s hodnotou výpočtu.
    * Platí pouze pokud {@link #usesExpression} je false.
    */
   Value value = Value.EMPTY;

   /**
    * Seznam kláves kalkulačky stisknutých při aktuální relaci.
    */
   TokenList session = new TokenList();

   /**
    * @return true pokud je {@link #getExpression expression} platný, jinak false.
    */
   public boolean getUsesExpression() {
      return usesExpression;
   }

   /**
    * @return Vrací hodnotu výpočtu.
    */
   public Value getValue() {
      // Asserts only run with assertions enabled; otherwise this returns the stored button even
      // when the expression is in use.
      assert !usesExpression;
      return value;
   }

   /**
    * Nastaví hodnotu výpočtu a vypne použití výrazu.
    * @param value Hodnota výpočtu.
    */
   public void setValue(Value value) {
      this.value = value;
      this.usesExpression = false;
   }

   /**
    * @return Textový výraz použitý při výpočtu.
    */
   public NumberText getExpression() {
      // Without assertions enabled this returns whatever expression was last set, or null if none
      // was ever set.
      assert usesExpression;
      return expression;
   }

   /**
    * @param expression Nastaví text výrazu a zapne použití výrazu.
    */
   public void setExpression(NumberText expression) {
      this.expression = expression;
      this.usesExpression = true;
   }

   /**
    * Seznam všech kláves kalkulačky stisknutých při aktuální relaci.
    */
   public TokenList getSession() {
      return session;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      Result other = (Result) obj;
      // The flag is compared first so that only the active field is compared below; the inactive
      // field may hold a stale value.
      if (usesExpression != other.usesExpression)
         return false;

      if (usesExpression) {
         if (expression == null) {
            if (other.expression != null)
               return false;
         } else if (!expression.equals(other.expression))
            return false;
      } else {
         // Identity comparison on buttons, so equal results must share the same Value
         // instance.
         if (value != other.value)
            return false;
      }

      // The key session is always compared, whichever field is active.
      if (!session.equals(other.getSession()))
         return false;

      return true;
   }

}
