/*
 * Holds one constant for display and use: a localized name, its symbol, an exact BigDecimal value
 * and unit text, all fixed at construction.
 */
package lornerix;

import java.math.BigDecimal;

/**
 * A constant with its value and symbol.
 */
public class CalcConstant {
	private String name, symbol;
	private BigDecimal value;
	private String unit;

	public CalcConstant(String name, String symbol, BigDecimal value, String unit) {
		// The argument is a message key; if no text is found, Messages returns the key itself.
		this.name = Messages.getMessage(name);
		this.symbol = symbol;
		this.value = value;
		this.unit = unit;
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

	public String getUnit() {
		return unit;
	}
}
