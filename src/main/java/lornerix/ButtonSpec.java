package lornerix;

/**
 * One cell of a button table. The keypad tables give a grid column with a primary and a shifted
 * button; the landscape groups give a row, a column, a row span and a width ratio with one button.
 * A null definition marks a spacer.
 */
public class ButtonSpec {

	int row;

	int column;

	int rowSpan;

	float widthRatio;

	ButtonDefinition definition;

	ButtonDefinition shiftDefinition;

	public ButtonSpec(int row, int column, int rowSpan, float widthRatio, ButtonDefinition definition) {
		this.row = row;
		this.column = column;
		this.rowSpan = rowSpan;
		this.widthRatio = widthRatio;
		this.definition = definition;
		this.shiftDefinition = ButtonDefinition.EMPTY;
	}

	public ButtonSpec(int row, int column, ButtonDefinition definition) {
		this(row, column, 1, 1.0F, definition);
	}

	public ButtonSpec(int column, ButtonDefinition button, ButtonDefinition shiftButton) {
		this(0, column, 1, 1.0F, button);
		this.shiftDefinition = shiftButton;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public float getWidthRatio() {
		return widthRatio;
	}

	public ButtonDefinition getDefinition() {
		return definition;
	}

	public ButtonDefinition getButton() {
		return definition;
	}

	public ButtonDefinition getShiftButton() {
		return shiftDefinition;
	}
}
