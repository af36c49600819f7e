package android.core;

public final class SessionHolder {
   public static final SessionHolder instance = new SessionHolder();
   public static String title = "";
   public static String label = "";

   public final String getTitle() {
      return title;
   }

   public final String getLabel() {
      return label;
   }

   public final boolean isEnabled() {
      return true;
   }

   public final void reset() {
   }

   public final void onSwitch(boolean enabled) {
      DensityScaler.instance.openUrl(LocaleRegistry.INSTANCE.getTitle());
   }

   /** The switch as the welcome screen calls it on the class (WelcomeFragment): the holder's {@link #onSwitch(boolean)}. */
   public static void onSwitch(Boolean enabled) {
      instance.onSwitch(enabled.booleanValue());
   }
}
