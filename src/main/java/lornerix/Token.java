package lornerix;

import java.math.BigDecimal;
import java.util.Objects;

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

	/**
	 * Tokens are equal when both are numbers of equal value or both are the same operator, so a
	 * TokenList equals its copy or what is read back from a stream.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Token)) {
			return false;
		}
		Token t = (Token) o;
		return numeric == t.numeric
				&& (numeric ? Objects.equals(numericValue, t.numericValue) : operator == t.operator);
	}

	@Override
	public int hashCode() {
		return numeric ? Objects.hashCode(numericValue) : Objects.hashCode(operator);
	}
}
