/*
 * Forwards every check change from a list item to CalculatorModeDialog.refreshRadioStates for the
 * owning dialog, ignoring the item and its new state.
 */
package android.core;

public final class CallbackAdapter extends EventHandler {
	public final CalculatorModeDialog owner;

	@Override
	public void onEvent(CheckableListItem checkableListItem, boolean checked) {
		CalculatorModeDialog.refreshRadioStates(owner);
	}

	public CallbackAdapter(CalculatorModeDialog calculatorModeDialog) {
		this.owner = calculatorModeDialog;
	}
}
