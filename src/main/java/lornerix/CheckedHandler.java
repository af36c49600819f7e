/*
 * Per-key checked state: isChecked reports it and onChecked runs after each click.
 */
package lornerix;

public abstract class CheckedHandler {

    final CalcButton2 button;

    public CheckedHandler(CalcButton2 button) {
        this.button = button;
    }

    public abstract boolean isChecked();

    public abstract void onChecked();

}
