package lornerix;

/**
 * Příznaky funkcí.
 */
public class FeatureFlags {

   /**
    * @return true, pokud je funkce povolená, jinak false
    */
   public static boolean isFeatureEnabled() {
      // Always returns false; every feature is off.
      return false;
   }

}
