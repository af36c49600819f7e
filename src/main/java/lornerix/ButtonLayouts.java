/*
 * Defines the full calculator's keypad as static tables, which CalculatorLayout turns into views:
 * selector groups and three-stack button grids, in a decimal variant and a variant for other
 * number bases. Each ButtonGroup lists ButtonSpecs by position, and a spec with a null definition
 * becomes an empty spacer cell; width ratios and spans let cells share or widen a slot. Every call
 * to a private factory method returns a new group, so a group that appears in both grids is two
 * separate objects. As a CalcMode it reports all five feature flags as true and isBasic as false.
 */
package lornerix;

public class ButtonLayouts extends CalcMode {
   public static final ButtonGroup[] DECIMAL_SELECTORS;
   public static final ButtonGroup[][] DECIMAL_GRID;
   public static final ButtonGroup[] BASE_SELECTORS;
   public static final ButtonGroup[] BASE_ANSWER_SELECTORS;
   public static final ButtonGroup[][] BASE_GRID;
   /**
    * SPACER is initialised at its declaration, which runs before the static block because Java
    * runs static initialisers in textual order; it is a single empty cell with span 3.
    */
   public static final ButtonGroup SPACER = new ButtonGroup((String)null, 3, false, false, new ButtonSpec[]{new ButtonSpec(0, 0, 3, 1.0F, (ButtonDefinition)null)});
   public static final ButtonGroup GROUPED_SPACER;

   @Override
   public int getMinColumns() {
      return -1;
   }

   @Override
   public int getMinRows() {
      return -1;
   }

   @Override
   public int getMaxColumns() {
      return -1;
   }

   @Override
   public int getMaxRows() {
      return -1;
   }

   @Override
   public boolean isBasic() {
      return false;
   }

   @Override
   public boolean hasModeSelection() {
      return true;
   }

   @Override
   public boolean hasNotationSelection() {
      return true;
   }

   @Override
   public boolean hasMemory() {
      return true;
   }

   @Override
   public boolean hasProgrammerFunctions() {
      return true;
   }

   @Override
   public boolean hasScientificFunctions() {
      return true;
   }

   /**
    * Holds the same four base buttons as the first entry of DECIMAL_SELECTORS; BASE_SELECTORS and
    * BASE_ANSWER_SELECTORS each call it and so get separate instances.
    */
   private static ButtonGroup createNumeralSystemGroup() {
      return new ButtonGroup("buttonGroup.numeralSystem", 6, false, true, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.BASE_BIN), new ButtonSpec(1, 0, ButtonDefinition.BASE_OCT), new ButtonSpec(2, 0, ButtonDefinition.BASE_DEC), new ButtonSpec(3, 0, ButtonDefinition.BASE_HEX)});
   }

   /**
    * With true, the first slot holds the reciprocal key; with false it is a spacer, so GCD, LCM
    * and modulo keep their positions either way. DECIMAL_GRID passes true and BASE_GRID passes
    * false.
    */
   private static ButtonGroup createDivisionGroup(boolean baseMode) {
      return new ButtonGroup("buttonGroup.division", 4, false, false, new ButtonSpec[]{baseMode ? new ButtonSpec(0, 0, ButtonDefinition.RECIPROC) : new ButtonSpec(0, 0, (ButtonDefinition)null), new ButtonSpec(1, 0, ButtonDefinition.GCD), new ButtonSpec(2, 0, ButtonDefinition.LCM), new ButtonSpec(3, 0, ButtonDefinition.MODULO)});
   }

   private static ButtonGroup createCombinatoricsGroup() {
      return new ButtonGroup("buttonGroup.combinatorics", 3, false, false, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.PERMUTATION), new ButtonSpec(1, 0, ButtonDefinition.COMBINATION), new ButtonSpec(2, 0, ButtonDefinition.PARTIAL_PERMUTATION)});
   }

   private static ButtonGroup createNumberGroup() {
      return new ButtonGroup("buttonGroup.number", 3, false, false, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.SIGNUM), new ButtonSpec(1, 0, ButtonDefinition.ABS), new ButtonSpec(2, 0, ButtonDefinition.RANDOM)});
   }

   private static ButtonGroup createMemoryGroup() {
      return new ButtonGroup("buttonGroup.memory", 6, false, false, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.RECALL), new ButtonSpec(1, 0, ButtonDefinition.STORE), new ButtonSpec(2, 0, ButtonDefinition.M_PLUS), new ButtonSpec(3, 0, ButtonDefinition.M_MINUS), new ButtonSpec(4, 0, ButtonDefinition.M_IN), new ButtonSpec(5, 0, ButtonDefinition.M_RECALL)});
   }

   /**
    * Both variants fill six slots. The scientific set has a conversion key only when
    * AppState.isAndroidMode() is true and a spacer otherwise; its 0.5-ratio spacer and 1.5-ratio
    * answer key together take two slots' width (0.5 + 1.5 = 2). Without sciMode the slots hold hex
    * digits A to F.
    */
   private static ButtonGroup createDigitGroup(boolean sciMode) {
      return sciMode ? new ButtonGroup("", 6, false, true, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.EXPONENT), new ButtonSpec(1, 0, ButtonDefinition.CONST), AppState.isAndroidMode() ? new ButtonSpec(2, 0, ButtonDefinition.CONV) : new ButtonSpec(2, 0, (ButtonDefinition)null), new ButtonSpec(3, 0, 1, 0.5F, (ButtonDefinition)null), new ButtonSpec(4, 0, ButtonDefinition.PERCENTAGE), new ButtonSpec(5, 0, 1, 1.5F, ButtonDefinition.ANSWER)}) : new ButtonGroup("", 6, false, true, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.DIGIT_A), new ButtonSpec(1, 0, ButtonDefinition.DIGIT_B), new ButtonSpec(2, 0, ButtonDefinition.DIGIT_C), new ButtonSpec(3, 0, ButtonDefinition.DIGIT_D), new ButtonSpec(4, 0, ButtonDefinition.DIGIT_E), new ButtonSpec(5, 0, ButtonDefinition.DIGIT_F)});
   }

   /**
    * This is the only group with the main flag set, so its cells get setMain(true) and are
    * measured with the MAIN_ theme sizes. Its 19 specs fill five slots per line, and the result
    * key spans 2 so the last line (0, point, negation, result) also fills five.
    */
   private static ButtonGroup createKeypadGroup() {
      return new ButtonGroup((String)null, 5, true, true, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.DIGIT_7), new ButtonSpec(1, 0, ButtonDefinition.DIGIT_8), new ButtonSpec(2, 0, ButtonDefinition.DIGIT_9), new ButtonSpec(3, 0, ButtonDefinition.OPENING_BRACE), new ButtonSpec(4, 0, ButtonDefinition.CLOSING_BRACE), new ButtonSpec(0, 1, ButtonDefinition.DIGIT_4), new ButtonSpec(1, 1, ButtonDefinition.DIGIT_5), new ButtonSpec(2, 1, ButtonDefinition.DIGIT_6), new ButtonSpec(3, 1, ButtonDefinition.MULTIPLICATION), new ButtonSpec(4, 1, ButtonDefinition.DIVISION), new ButtonSpec(0, 2, ButtonDefinition.DIGIT_1), new ButtonSpec(1, 2, ButtonDefinition.DIGIT_2), new ButtonSpec(2, 2, ButtonDefinition.DIGIT_3), new ButtonSpec(3, 2, ButtonDefinition.ADDITION), new ButtonSpec(4, 2, ButtonDefinition.SUBTRACTION), new ButtonSpec(0, 3, ButtonDefinition.DIGIT_0), new ButtonSpec(1, 3, ButtonDefinition.DECIMAL_POINT), new ButtonSpec(2, 3, ButtonDefinition.NEGATION), new ButtonSpec(3, 3, 2, 1.0F, ButtonDefinition.RESULT)});
   }

   static {
      // GROUPED_SPACER matches SPACER except for the grouped flag; CalculatorLayout uses it as the
      // middle selector cell when the base is not decimal.
      GROUPED_SPACER = new ButtonGroup((String)null, 3, false, true, new ButtonSpec[]{new ButtonSpec(0, 0, 3, 1.0F, (ButtonDefinition)null)});
      // Decimal selector row: numeral base, angle unit and display notation. The notation group
      // pads its sixth slot with a spacer, giving it the same six rows as the base-mode answer
      // group that takes its place.
      DECIMAL_SELECTORS = new ButtonGroup[]{new ButtonGroup("buttonGroup.numeralSystem", 6, false, true, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.BASE_BIN), new ButtonSpec(1, 0, ButtonDefinition.BASE_OCT), new ButtonSpec(2, 0, ButtonDefinition.BASE_DEC), new ButtonSpec(3, 0, ButtonDefinition.BASE_HEX)}), new ButtonGroup("buttonGroup.gonMode", 3, false, true, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.DEG), new ButtonSpec(1, 0, ButtonDefinition.RAD), new ButtonSpec(2, 0, ButtonDefinition.GRAD)}), new ButtonGroup("buttonGroup.notation", 6, false, true, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.FSE_NORM), new ButtonSpec(1, 0, ButtonDefinition.FSE_FIX), new ButtonSpec(2, 0, ButtonDefinition.FSE_SCI), new ButtonSpec(3, 0, ButtonDefinition.FSE_ENG), new ButtonSpec(4, 0, ButtonDefinition.FSE_ENG_SI), new ButtonSpec(5, 0, (ButtonDefinition)null)})};
      // Three stacks, which buildLayout places left to right with each inner array running top to
      // bottom: trigonometry, powers and division; angle conversion, combinatorics, number,
      // fraction and DMS; then memory, the scientific digit group and the keypad. Only the last
      // stack gets the last-index flag, which drops the extra right padding.
      DECIMAL_GRID = new ButtonGroup[][]{{new ButtonGroup("buttonGroup.goniometric", 4, false, false, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.HYP), new ButtonSpec(1, 0, ButtonDefinition.SIN), new ButtonSpec(2, 0, ButtonDefinition.COS), new ButtonSpec(3, 0, ButtonDefinition.TAN), new ButtonSpec(0, 1, ButtonDefinition.PI), new ButtonSpec(1, 1, ButtonDefinition.ASIN), new ButtonSpec(2, 1, ButtonDefinition.ACOS), new ButtonSpec(3, 1, ButtonDefinition.ATAN)}), new ButtonGroup("buttonGroup.powers", 4, false, false, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.POW2), new ButtonSpec(1, 0, ButtonDefinition.ROOT2), new ButtonSpec(2, 0, ButtonDefinition.LN), new ButtonSpec(0, 1, ButtonDefinition.POW3), new ButtonSpec(1, 1, ButtonDefinition.ROOT3), new ButtonSpec(2, 1, ButtonDefinition.LOG10), new ButtonSpec(0, 2, ButtonDefinition.POWY), new ButtonSpec(1, 2, ButtonDefinition.ROOTY), new ButtonSpec(2, 2, ButtonDefinition.LOGX), new ButtonSpec(3, 0, ButtonDefinition.E_POW), new ButtonSpec(3, 1, ButtonDefinition.TEN_POW), new ButtonSpec(3, 2, ButtonDefinition.E)}), createDivisionGroup(true)}, {new ButtonGroup("buttonGroup.gonConversion", 3, false, false, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.TO_DEG), new ButtonSpec(1, 0, ButtonDefinition.TO_RAD), new ButtonSpec(2, 0, ButtonDefinition.TO_GRAD)}), createCombinatoricsGroup(), createNumberGroup(), new ButtonGroup("buttonGroup.fraction", 3, false, false, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.MIXED_FRACTION), new ButtonSpec(1, 0, ButtonDefinition.IMPROPER_FRACTION), new ButtonSpec(2, 0, (ButtonDefinition)null)}), new ButtonGroup("buttonGroup.dms", 3, false, false, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.DMS), new ButtonSpec(1, 0, ButtonDefinition.REDMS), new ButtonSpec(2, 0, (ButtonDefinition)null)})}, {createMemoryGroup(), createDigitGroup(true), createKeypadGroup()}};
      // Base-mode selectors: the numeral base group and a one-row group that holds only the answer
      // key.
      BASE_SELECTORS = new ButtonGroup[]{createNumeralSystemGroup(), new ButtonGroup("", 1, false, true, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.ANSWER)})};
      // A span-4 spacer, a 0.5 spacer and a 1.5 answer key, which places the answer key at the
      // same slot and ratio it has in the scientific digit group.
      BASE_ANSWER_SELECTORS = new ButtonGroup[]{createNumeralSystemGroup(), new ButtonGroup("", 6, false, true, new ButtonSpec[]{new ButtonSpec(0, 0, 4, 1.0F, (ButtonDefinition)null), new ButtonSpec(4, 0, 1, 0.5F, (ButtonDefinition)null), new ButtonSpec(5, 0, 1, 1.5F, ButtonDefinition.ANSWER)})};
      // The base grid has the same three-stack shape as DECIMAL_GRID: logic, powers and division
      // without reciprocal; shifts, rotations, combinatorics and number; then memory, hex digits A
      // to F and the keypad.
      BASE_GRID = new ButtonGroup[][]{{new ButtonGroup("buttonGroup.logical", 4, false, false, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.AND), new ButtonSpec(0, 1, ButtonDefinition.NAND), new ButtonSpec(1, 0, ButtonDefinition.OR), new ButtonSpec(1, 1, ButtonDefinition.NOR), new ButtonSpec(2, 0, ButtonDefinition.XOR), new ButtonSpec(2, 1, ButtonDefinition.XNOR), new ButtonSpec(3, 0, ButtonDefinition.NOT)}), new ButtonGroup("buttonGroup.powers", 4, false, false, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.POW2), new ButtonSpec(1, 0, ButtonDefinition.ROOT2), new ButtonSpec(0, 1, ButtonDefinition.POW3), new ButtonSpec(1, 1, ButtonDefinition.ROOT3), new ButtonSpec(0, 2, ButtonDefinition.POWY), new ButtonSpec(1, 2, ButtonDefinition.ROOTY)}), createDivisionGroup(false)}, {new ButtonGroup("buttonGroup.shifts", 3, false, false, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.SHL), new ButtonSpec(0, 1, ButtonDefinition.SHLN), new ButtonSpec(1, 0, ButtonDefinition.SHR), new ButtonSpec(1, 1, ButtonDefinition.SHRN), new ButtonSpec(2, 0, ButtonDefinition.UNSIGNER_SHR), new ButtonSpec(2, 1, ButtonDefinition.UNSIGNED_SHRN)}), new ButtonGroup("buttonGroup.rotations", 3, false, false, new ButtonSpec[]{new ButtonSpec(0, 0, ButtonDefinition.RL), new ButtonSpec(0, 1, ButtonDefinition.RLN), new ButtonSpec(1, 0, ButtonDefinition.RR), new ButtonSpec(1, 1, ButtonDefinition.RRN)}), createCombinatoricsGroup(), createNumberGroup()}, {createMemoryGroup(), createDigitGroup(false), createKeypadGroup()}};
   }
}
