/*
 * Holds the calculator's display, number-format, history and appearance settings as one
 * process-wide object. getInstance creates it lazily, and construction fills every field through
 * resetDefaults. readState then overwrites fields from a saved stream in the exact order
 * writeState emits them, reading later fields only when the stream's version has them. It finally
 * calls the applyVersionDefaults hook so subclasses can patch the loaded values. getDigitsFor,
 * getExponentDigits and getDigitsForMode turn the stored fields into a digit count for a radix,
 * layout or notation.
 */
package lornerix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Uživatelská nastavení kalkulačky.
 */
public class Settings2 {

   public static final AutoRotateMode defaultHapticFeedback = AutoRotateMode.ALWAYS;

   public static final KeyModifier defaultModifier = KeyModifier.SHIFT;

   /**
    * Shared by getInstance and DeviceSettings.getExtendedInstance. Whichever runs first while it
    * is null decides the concrete class, and later calls to either method return that same object.
    */
   protected static Settings2 instance = null;

   /**
    * Vrací jedinou instanci nastavení. Tato metoda vždy vrací odkaz na platné nastavení.
    * @return Nastavení kalkulačky
    */
   public static Settings2 getInstance() {
      if (instance == null)
         instance = new Settings2();
      return instance;
   }

   /**
    * resetDefaults is overridable, so a subclass version runs here before the subclass constructor
    * body; every field has a value once construction ends.
    */
   protected Settings2() {
      resetDefaults();
   }

   public ScreenLayout getLayout() {
      return layout;
   }
   public void setLayout(ScreenLayout layout) {
      this.layout = layout;
   }
   public boolean isEnhanced() {
      return enhanced;
   }
   public void setEnhanced(boolean enhanced) {
      this.enhanced = enhanced;
   }

   public int getPortraitSignificandDigits() {
      return portraitSignificandDigits;
   }
   public void setPortraitSignificandDigits(int portraitSignificandDigits) {
      this.portraitSignificandDigits = portraitSignificandDigits;
   }
   public int getPortraitExponentDigits() {
      return portraitExponentDigits;
   }
   public void setPortraitExponentDigits(int portraitExponentDigits) {
      this.portraitExponentDigits = portraitExponentDigits;
   }

   public int getLandscapeSignificandDigits() {
      return landscapeSignificandDigits;
   }
   public void setLandscapeSignificandDigits(int landscapeSignificandDigits) {
      this.landscapeSignificandDigits = landscapeSignificandDigits;
   }
   public int getLandscapeExponentDigits() {
      return landscapeExponentDigits;
   }
   public void setLandscapeExponentDigits(int landscapeExponentDigits) {
      this.landscapeExponentDigits = landscapeExponentDigits;
   }
   public int getExpandedSignificandDigits() {
      return expandedSignificandDigits;
   }
   public void setExpandedSignificandDigits(int expandedSignificandDigits) {
      this.expandedSignificandDigits = expandedSignificandDigits;
   }
   public int getExpandedExponentDigits() {
      return expandedExponentDigits;
   }
   public void setExpandedExponentDigits(int expandedExponentDigits) {
      this.expandedExponentDigits = expandedExponentDigits;
   }

   /**
    * Maps a radix to its significand digit count. BIN, OCT and HEX use their own settings
    * regardless of layout. DEC depends on the layout, with POCKET fixed at 10; e.g. DEC in
    * LANDSCAPE after resetDefaults gives 36.
    */
   public int getDigitsFor(Radix radix) {
      switch (radix) {
         case BIN:
            return getBinDigits();
         case OCT:
            return getOctDigits();
         case DEC:
            switch (getLayout()) {
               case POCKET:
                  return 10;
               case PORTRAIT:
                  return getPortraitSignificandDigits();
               case LANDSCAPE:
                  return getLandscapeSignificandDigits();
               case EXPANDED:
                  return getExpandedSignificandDigits();
            }
            // Reached only for a DEC layout not listed above, which then takes the hex digit
            // count.
            return getHexDigits();
         case HEX:
            return getHexDigits();
      }
      // Reached only for a radix that no case handles; with assertions off, the caller gets 0.
      assert false : "Nezn\u00e1m\u00e1 soustava.";
      return 0;
   }

   /**
    * Exponent digit count for a radix. Only DEC has an exponent, so the other bases return 0; e.g.
    * DEC in EXPANDED after resetDefaults gives 6.
    */
   public int getExponentDigits(Radix radix) {
      switch (radix) {
         case DEC:
            // For DEC the exponent's digit count depends on layout; POCKET uses 0.
            switch (getLayout()) {
               case POCKET:
                  return 0;
               case PORTRAIT:
                  return getPortraitExponentDigits();
               case LANDSCAPE:
                  return getLandscapeExponentDigits();
               case EXPANDED:
                  return getExpandedExponentDigits();
            }
            // A DEC layout not listed above falls through to the assertion and returns 0.
            break;
         case BIN:
         case OCT:
         case HEX:
            return 0;
      }
      assert false : "Nezn\u00e1m\u00e1 soustava.";
      return 0;
   }

   public boolean isRepeatingDecimalsShown() {
      return repeatingDecimalsShown;
   }
   public void setRepeatingDecimalsShown(boolean repeatingDecimalsShown) {
      this.repeatingDecimalsShown = repeatingDecimalsShown;
   }
   public char getDecimalChar() {
      return decimalChar;
   }
   public void setDecimalChar(char decimalChar) {
      this.decimalChar = decimalChar;
   }
   public char getGroupChar() {
      return groupChar;
   }
   public void setGroupChar(char groupChar) {
      this.groupChar = groupChar;
   }
   public char getSpaceChar() {
      return spaceChar;
   }
   public void setSpaceChar(char spaceChar) {
      this.spaceChar = spaceChar;
   }

   public int getFixDigits() {
      return fixDigits;
   }
   public void setFixDigits(int fixDigits) {
      this.fixDigits = fixDigits;
   }
   public int getSciDigits() {
      return sciDigits;
   }
   public void setSciDigits(int sciDigits) {
      this.sciDigits = sciDigits;
   }
   public int getEngDigits() {
      return engDigits;
   }
   public void setEngDigits(int engDigits) {
      this.engDigits = engDigits;
   }

   public int getBinDigits() {
      return binDigits;
   }
   public void setBinDigits(int binDigits) {
      this.binDigits = binDigits;
   }
   public int getBinPad() {
      return binPad;
   }
   public void setBinPad(int binPad) {
      this.binPad = binPad;
   }
   public int getOctDigits() {
      return octDigits;
   }
   public void setOctDigits(int octDigits) {
      this.octDigits = octDigits;
   }
   public int getOctPad() {
      return octPad;
   }
   public void setOctPad(int octPad) {
      this.octPad = octPad;
   }
   public int getHexDigits() {
      return hexDigits;
   }
   public void setHexDigits(int hexDigits) {
      this.hexDigits = hexDigits;
   }
   public int getHexPad() {
      return hexPad;
   }
   public void setHexPad(int hexPad) {
      this.hexPad = hexPad;
   }

   /**
    * Digits for a display notation. NORM keeps the initial -1, FIX, SCI and ENG read their own
    * fields, and ENG_SI shares ENG's count; e.g. after resetDefaults, FIX gives 6 and SCI gives
    * -1.
    */
   public int getDigitsForMode(DisplayNotation mode) {
      int digits = -1;
      switch (mode) {
         case NORM:
            break;
         case FIX:
            digits = getFixDigits();
            break;
         case SCI:
            digits = getSciDigits();
            break;
         case ENG:
         case ENG_SI:
            digits = getEngDigits();
            break;
         default:
            assert false : "Unknown ncmMode " + mode.toString();
            break;
      }
      return digits;
   }

   public int getHistorySize() {
      return historySize;
   }
   public void setHistorySize(int historySize) {
      this.historySize = historySize;
   }
   public boolean isStorePartialResults() {
      return storePartialResults;
   }
   public void setStorePartialResults(boolean storePartialResults) {
      this.storePartialResults = storePartialResults;
   }
   public boolean isRemoveDuplicates() {
      return removeDuplicates;
   }
   public void setRemoveDuplicates(boolean removeDuplicates) {
      this.removeDuplicates = removeDuplicates;
   }

   public String getProfileName() {
      return profileName;
   }
   public void setProfileName(String profileName) {
      this.profileName = profileName;
   }
   public boolean isFullScreenPortrait() {
      return fullScreenPortrait;
   }
   public void setFullScreenPortrait(boolean fullScreenPortrait) {
      this.fullScreenPortrait = fullScreenPortrait;
   }
   public boolean isFullScreenLandscape() {
      return fullScreenLandscape;
   }
   public void setFullScreenLandscape(boolean fullScreenLandscape) {
      this.fullScreenLandscape = fullScreenLandscape;
   }
   public boolean isLockedMode() {
      return lockedMode;
   }

   public void setLockedMode(boolean lockedMode) {
      this.lockedMode = lockedMode;
   }

   public AutoRotateMode getHapticFeedback() {
      return hapticFeedback;
   }

   public void setHapticFeedback(AutoRotateMode hapticFeedback) {
      this.hapticFeedback = hapticFeedback;
   }

   public KeyModifier getModifier() {
      return modifier;
   }

   public void setModifier(KeyModifier modifier) {
      this.modifier = modifier;
   }

   /**
    * Always writes the newest format, with every field in one fixed order. readState consumes the
    * same sequence, so any change here needs a matching, version-gated change there.
    */
   public void writeState(ObjectOutputStream stream) throws IOException {

      // Layout, hapticFeedback and modifier are written by enum name, so renaming a constant breaks
      // loading saved state.
      stream.writeUTF(layout.name());
      stream.writeInt(portraitSignificandDigits);
      stream.writeInt(portraitExponentDigits);
      stream.writeInt(landscapeSignificandDigits);
      stream.writeInt(landscapeExponentDigits);
      stream.writeBoolean(repeatingDecimalsShown);
      stream.writeChar(decimalChar);
      stream.writeChar(groupChar);
      stream.writeInt(fixDigits);
      stream.writeInt(sciDigits);
      stream.writeInt(engDigits);
      stream.writeInt(historySize);
      stream.writeBoolean(storePartialResults);
      stream.writeBoolean(removeDuplicates);
      stream.writeInt(binDigits);
      stream.writeInt(binPad);
      stream.writeInt(octDigits);
      stream.writeInt(octPad);
      stream.writeInt(hexDigits);
      stream.writeInt(hexPad);
      stream.writeInt(expandedSignificandDigits);
      stream.writeInt(expandedExponentDigits);
      // writeUTF throws NullPointerException on a null string, so profileName has to stay
      // non-null, as resetDefaults leaves it.
      stream.writeUTF(profileName);
      stream.writeBoolean(fullScreenPortrait);
      stream.writeBoolean(fullScreenLandscape);
      stream.writeBoolean(strictMode);
      stream.writeBoolean(lockedMode);
      stream.writeUTF(hapticFeedback.name());
      stream.writeUTF(modifier.name());
      stream.writeBoolean(enhanced);
      // spaceChar comes last, matching readState, which reads it only from version 15.
      stream.writeChar(spaceChar);
   }

   /**
    * Reads fields in writeState's order. Each group added in a later version is read only when the
    * stream's version reaches it; otherwise the field keeps the value it had before the call,
    * normally from resetDefaults.
    */
   public void readState(ObjectInputStream stream, Version version) throws IOException {

      // Streams before 2.1.0 store only a boolean: true gives LANDSCAPE and false gives PORTRAIT.
      if (version.isAtLeast(2, 1, 0))
         layout = ScreenLayout.valueOf(stream.readUTF());
      else
         layout = stream.readBoolean() ? ScreenLayout.LANDSCAPE : ScreenLayout.PORTRAIT;

      // Every stream version carries the fields from here through engDigits, so no version check
      // guards them.
      portraitSignificandDigits = stream.readInt();
      portraitExponentDigits = stream.readInt();
      landscapeSignificandDigits = stream.readInt();
      landscapeExponentDigits = stream.readInt();
      repeatingDecimalsShown = stream.readBoolean();
      decimalChar = stream.readChar();
      groupChar = stream.readChar();
      fixDigits = stream.readInt();
      sciDigits = stream.readInt();
      engDigits = stream.readInt();
      if (version.isAtLeast(1, 2, 0)) {
         historySize = stream.readInt();
         storePartialResults = stream.readBoolean();
         removeDuplicates = stream.readBoolean();
      }
      if (version.isAtLeast(2, 0, 0)) {
         binDigits = stream.readInt();
         binPad = stream.readInt();
         octDigits = stream.readInt();
         octPad = stream.readInt();
         hexDigits = stream.readInt();
         hexPad = stream.readInt();
      }
      if (version.isAtLeast(2, 1, 0)) {
         expandedSignificandDigits = stream.readInt();
         expandedExponentDigits = stream.readInt();
      }
      if (version.isAtLeast(2, 2, 0)) {
         profileName = stream.readUTF();
      }
      if (version.isAtLeast(2, 2, 1)) {
         fullScreenPortrait = stream.readBoolean();
         fullScreenLandscape = stream.readBoolean();
      }
      if (version.isAtLeast(2, 3, 0)) {
         strictMode = stream.readBoolean();
         lockedMode = stream.readBoolean();
      }
      if (version.isAtLeast(2, 3, 1)) {
         // valueOf throws IllegalArgumentException for a stored name that has no matching
         // constant.
         hapticFeedback = AutoRotateMode.valueOf(stream.readUTF());
      }
      if (version.isAtLeast(2, 4, 0)) {
         modifier = KeyModifier.valueOf(stream.readUTF());
      }
      if (version.isAtLeast(13)) {
         // The enhanced flag is present from version 13 and must be read to keep the stream
         // aligned, but it is applied only from version 14. A version 13 stream keeps the current
         // value.
         boolean enhanced = stream.readBoolean();
         if (version.isAtLeast(14)) {
            this.enhanced = enhanced;
         }
      }
      // Streams before version 15 have no space character, so the space character copies the group
      // character just read.
      if (version.isAtLeast(15)) {
         spaceChar = stream.readChar();
      } else {
         spaceChar = groupChar;
      }

      // Runs after every field is read, so an override sees the loaded values, as DeviceSettings
      // does for free builds.
      applyVersionDefaults(version);
   }

   /**
    * Empty here, so a plain Settings2 keeps exactly what was read.
    */
   protected void applyVersionDefaults(Version version) { // úprava nastavení po načtení, přepisují potomci
   }

   /**
    * Restores every field. Layout is EXPANDED on tablets and PORTRAIT elsewhere, and wider layouts
    * get more digits: significand 15, 36 and 45 and exponent 3, 6 and 6 for portrait, landscape
    * and expanded.
    */
   public void resetDefaults() {
      layout = AppState.getDeviceType() == DeviceType.TABLET ? ScreenLayout.EXPANDED : ScreenLayout.PORTRAIT;
      enhanced = false;
      portraitSignificandDigits = 15;
      portraitExponentDigits = 3;
      landscapeSignificandDigits = 36;
      landscapeExponentDigits = 6;
      expandedSignificandDigits = 45;
      expandedExponentDigits = 6;
      fixDigits = 6;
      // -1 is the same value getDigitsForMode returns for NORM.
      sciDigits = -1;
      engDigits = -1;
      repeatingDecimalsShown = true;
      decimalChar = '.';
      groupChar = ' ';
      // Same as groupChar, matching what readState derives for streams before version 15.
      spaceChar = ' ';
      binDigits = 16;
      binPad = 8;
      octDigits = 16;
      octPad = 8;
      hexDigits = 16;
      hexPad = 4;
      historySize = 100;
      storePartialResults = true;
      removeDuplicates = true;
      profileName = "default";
      fullScreenPortrait = false;
      fullScreenLandscape = true;
      strictMode = false;
      lockedMode = false;
      hapticFeedback = defaultHapticFeedback;
      modifier = defaultModifier;
   }

   /**
    * Fields are protected so subclasses such as DeviceSettings can set them directly in their
    * hooks.
    */
   protected ScreenLayout layout;
   protected boolean enhanced;
   protected int portraitSignificandDigits;
   protected int portraitExponentDigits;
   protected int landscapeSignificandDigits;
   protected int landscapeExponentDigits;
   protected int expandedSignificandDigits;
   protected int expandedExponentDigits;
   protected int fixDigits;
   protected int sciDigits;
   protected int engDigits;
   protected boolean repeatingDecimalsShown;
   protected char decimalChar;
   protected char groupChar;
   protected char spaceChar;
   protected int binDigits;
   protected int binPad;
   protected int octDigits;
   protected int octPad;
   protected int hexDigits;
   protected int hexPad;
   protected int historySize;
   protected boolean storePartialResults;
   protected boolean removeDuplicates;
   protected String profileName;
   protected boolean fullScreenPortrait;
   protected boolean fullScreenLandscape;
   protected boolean strictMode;
   protected boolean lockedMode;
   protected AutoRotateMode hapticFeedback;
   protected KeyModifier modifier;

}
