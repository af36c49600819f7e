package lornerix;

import java.math.BigDecimal;

public class Token {

	public boolean isNumeric() {
		return numeric;
	}

	/**
	 * Only meaningful for operator tokens; the assert fires only when assertions are enabled.
	 */
	public Value getOperator() {
		assert !numeric;
		return operator;
	}

	public void setOperator(Value operator) {
		this.operator = operator;
		numeric = false;
	}

	public BigDecimal getNumericValue() {
		assert numeric;
		return numericValue;
	}

	public void setNumericValue(BigDecimal numericValue) {
		this.numericValue = numericValue;
		numeric = true;
	}

	boolean numeric;
	/**
	 * Defaults to Value.EMPTY, so a fresh token reads as an operator EMPTY until one of the
	 * setters runs.
	 */
	Value operator = Value.EMPTY;
	BigDecimal numericValue;
}
