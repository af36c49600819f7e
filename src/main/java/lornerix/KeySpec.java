/*
 * One key placement: its zero-based grid column, how many columns it spans and which button
 * definition it shows. The row comes from its position in the table.
 */
package lornerix;

public class KeySpec {

    int column;

    int span;
 
    ButtonDefinition definition;
 
    public KeySpec(int column, ButtonDefinition definition, int span) {
        this.column = column;
        this.definition = definition;
        this.span = span;
    }

    /**
     * The two-argument form spans one column.
     */
    public KeySpec(int column, ButtonDefinition definition) {
        this.column = column;
        this.definition = definition;
        this.span = 1;
    }
 
    public int getColumn() {
        return column;
    }

    public int getSpan() {
        return span;
    }

    public ButtonDefinition getDefinition() {
        return definition;
    }
 
}
