/*
 * Describes one settings option: a localized name, a symbol to show, a BigDecimal value plus an
 * extra value, and formatting traits (fixed point, radix support, result format). Only the
 * selected flag can change after construction, through setSelected.
 */
package lornerix;

import java.math.BigDecimal;

/**
 * Options in the settings dialog. An option has a name, symbol and value, the
 * symbol will be displayed.
 */
public class CalcOption {
	private String name, symbol;
	private BigDecimal value, extra;
	private boolean fixedPoint, radixSupported, selected;
	private ResultFormat displayFormat;

	/**
	 * Short form: extra becomes zero, fixed point and radix support are off, and the format is
	 * STANDARD.
	 */
	public CalcOption(String name, String symbol, BigDecimal value) {
		// The name argument is a message key; if no text is found, Messages returns the key
		// unchanged.
		this.name = Messages.getMessage(name);
		this.symbol = symbol;
		this.value = value;
		this.extra = BigDecimal.ZERO;
		this.fixedPoint = false;
		this.radixSupported = false;
		this.displayFormat = ResultFormat.STANDARD;
		this.selected = false;
	}

	public CalcOption(String name, String symbol, BigDecimal value, BigDecimal extra, boolean fixedPoint, boolean radixSupport, ResultFormat displayFormat) {
		this.name = Messages.getMessage(name);
		this.symbol = symbol;
		this.value = value;
		this.extra = extra;
		this.fixedPoint = fixedPoint;
		this.radixSupported = radixSupport;
		this.displayFormat = displayFormat;
		// Both constructors start the option unselected.
		this.selected = false;
	}

	public String getName() {
		return name;
	}

	public String getSymbol() {
		return symbol;
	}

	public BigDecimal getValue() {
		return value;
	}

	public BigDecimal getExtra() {
		return extra;
	}

	public boolean isFixedPoint() {
		return fixedPoint;
	}

	public boolean isRadixSupported() {
		return radixSupported;
	}

	public ResultFormat getDisplayFormat() {
		return displayFormat;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
