/*
 * Restricts the calculator's buttons in landscape layout so that only the menu stays enabled,
 * unless demo or pro mode is active.
 */
package lornerix;

public class LandscapeLayout extends Calculator {

    @Override
    protected void updateButtonStates() {
        // Any other layout, or demo or pro mode, keeps the parent's normal button states.
        if (AppState.isDemoOrPro() || settings.getLayout() != ScreenLayout.LANDSCAPE) {
            super.updateButtonStates();
        } else {
            buttonStates.clear();

            // Only the menu button stays enabled in this layout
            for (Value button : Value.values()) {
                setEnabled(button, button == Value.MENU);
            }
        }
    }
}
