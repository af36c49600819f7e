/*
 * Device-aware settings that pick defaults from the device type and build tier, and patch settings
 * after they are loaded. getExtendedInstance stores this subclass in the static instance that
 * Settings2.getInstance also uses, so it has to be called first for these defaults to apply. The
 * Settings2 constructor runs the overridden resetDefaults, and Settings2.readState ends by calling
 * applyVersionDefaults.
 */
package lornerix;

public class DeviceSettings extends Settings2 {

   public static Settings2 getExtendedInstance() {
      if (instance == null)
         instance = new DeviceSettings();
      return instance;
   }

   @Override
   protected void applyVersionDefaults(Version version) {

      // After loading, free builds always drop back to 15 significand and 3 exponent digits in
      // every layout. A profile whose theme is not visible falls back to the default theme's name.
      if (AppState.isFree()) {
         portraitSignificandDigits = 15;
         portraitExponentDigits = 3;
         landscapeSignificandDigits = 15;
         landscapeExponentDigits = 3;
         expandedSignificandDigits = 15;
         expandedExponentDigits = 3;

         if (!ThemeRegistry.findTheme(profileName).isVisible())
            profileName = ThemeRegistry.getDefaultTheme().getName();
      }

      // u starších verzí zapíná rozšířený režim i rozbalování a zalamování
      if (!version.isAtLeast(14) && isEnhanced()) {
         setFullScreenPortrait(true);
         setFullScreenLandscape(true);
      }


   }

   @Override
   public void resetDefaults() {
      super.resetDefaults();
      // Layout by device: a tablet gets EXPANDED, a phone gets PORTRAIT or LANDSCAPE by its
      // current orientation, and anything else gets POCKET.
      if (AppState.getDeviceType() == DeviceType.TABLET)
         setLayout(ScreenLayout.EXPANDED);
      else if (AppState.getDeviceType() == DeviceType.SMART_PHONE)
         setLayout(AppHolder.isPortrait() ? ScreenLayout.PORTRAIT : ScreenLayout.LANDSCAPE);
      else
         setLayout(ScreenLayout.POCKET);

      if (getLayout() == ScreenLayout.POCKET)
         setProfileName("TI-30Xa");

      if (AppState.isDemoOrPro()) {
         setEnhanced(true);
         setLandscapeSignificandDigits(32);
         setFullScreenPortrait(true);
      } else {
         setPortraitSignificandDigits(15);
         setPortraitExponentDigits(3);
         setLandscapeSignificandDigits(15);
         setLandscapeExponentDigits(3);
         setExpandedSignificandDigits(15);
         setExpandedExponentDigits(3);
      }
   }

}
