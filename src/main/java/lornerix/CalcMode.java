package lornerix;

/**
 * What a screen layout offers: its key tables, the size of its grids and the parts of the display
 * it shows. KeyLayouts serves POCKET, KeypadLayouts PORTRAIT and ButtonLayouts LANDSCAPE and
 * EXPANDED; each overrides the members that describe it.
 */
public abstract class CalcMode {

	private static CalcMode pocket;
	private static CalcMode portrait;
	private static CalcMode landscape;

	public static CalcMode forLayout(ScreenLayout layout) {
		if (layout == ScreenLayout.POCKET) {
			if (pocket == null) {
				pocket = new KeyLayouts();
			}
			return pocket;
		}
		if (layout == ScreenLayout.PORTRAIT) {
			if (portrait == null) {
				portrait = new KeypadLayouts();
			}
			return portrait;
		}
		if (landscape == null) {
			landscape = new ButtonLayouts();
		}
		return landscape;
	}

	/**
	 * Results are formatted for the display (exponent, base digits, DMS) in every layout.
	 */
	public boolean isScientific() {
		return true;
	}

	public boolean showsFlags() {
		return true;
	}

	/**
	 * The narrow pocket display shows the short error text.
	 */
	public boolean showsFullErrors() {
		return !isPortraitOnly();
	}

	/**
	 * The calculator-like layouts reserve the exponent place even when it is empty.
	 */
	public boolean keepsExponentSpace() {
		return isBasic();
	}

	public int getMinColumns() {
		return -1;
	}

	public int getMinRows() {
		return -1;
	}

	public int getMaxColumns() {
		return -1;
	}

	public int getMaxRows() {
		return -1;
	}

	public boolean isBasic() {
		return true;
	}

	public boolean hasModeSelection() {
		return false;
	}

	public boolean hasNotationSelection() {
		return false;
	}

	public boolean hasMemory() {
		return false;
	}

	public boolean hasProgrammerFunctions() {
		return false;
	}

	public boolean hasScientificFunctions() {
		return false;
	}

	public boolean isPortraitOnly() {
		return false;
	}

	public boolean hasStatusBar() {
		return true;
	}

	public boolean hasTitleBar() {
		return true;
	}

	public boolean isFullScreen() {
		return false;
	}

	public boolean hasDivider() {
		return true;
	}

	public boolean hasShadow() {
		return true;
	}

	public int getColumnCount() {
		return getColumns();
	}

	public int getRowCount() {
		return getRows();
	}

	public int getSpanLimit() {
		return getMainColumns();
	}

	public int getPaddingUnits() {
		return getMainRows();
	}

	public boolean hasSecondFunction() {
		return false;
	}

	public boolean hasBaseModes() {
		return false;
	}

	public boolean hasHyperbolic() {
		return false;
	}

	public boolean hasAngleModes() {
		return false;
	}

	public boolean hasFractions() {
		return false;
	}

	public int getColumns() {
		return 0;
	}

	public int getRows() {
		return 0;
	}

	public int getMainColumns() {
		return 0;
	}

	public int getMainRows() {
		return 0;
	}
}
