/*
 * Clickable calculator key that holds a normal button definition and an optional shifted one. Its
 * click, long-click and touch listeners each keep a reference to the key. Touch gives haptic
 * feedback, click sends the normal or the shifted command to the calculator, and long click can
 * send the shifted command directly. Drawing goes to the theme, and the checked state goes to an
 * optional CheckedHandler.
 */
package lornerix;

import android.content.Context;
import android.graphics.Canvas;
import android.view.HapticFeedbackConstants;

public class CalcButton2 extends BaseButton {

    private final int defaultHeight = 200;

    private ButtonDefinition definition;

    private ButtonDefinition shiftDefinition;

    CheckedHandler checkedHandler;

    public CalcButton2(Context context) {
        super(context);
        setupListeners();
    }

    private void setupListeners() {
        setFocusable(false);
        setFocusableInTouchMode(false);
        // Runs after BaseButton's init, so this overrides its non-clickable default.
        setClickable(true);
        setBackgroundDrawable(null);
        setOnClickListener(new ClickListener(this));
        setOnLongClickListener(new LongClickListener(this));
        setOnTouchListener(new TouchListener(this));
    }

    public ButtonStyle getStyle() {
        return definition.getStyle();
    }

    public void setButtonDefinition(ButtonDefinition em) {
        definition = em;
    }

    public Value getCommand() {
        return definition.getType();
    }

    public void setShiftDefinition(ButtonDefinition shiftDefinition) {
        this.shiftDefinition = shiftDefinition;
    }

    public Value getShiftCommand() {
        // With no shift definition this returns Value.EMPTY rather than null, and
        // LongClickListener treats that as nothing to send.
        return shiftDefinition != null ? shiftDefinition.getType() : Value.EMPTY;
    }

    public String getDisplayText() {
        Settings2 settings = Settings2.getInstance();
        String r = String.valueOf(this.getText());
        // Replaces the %decimalPoint placeholder label with the user's decimal character; any
        // other label is returned unchanged.
        switch (r) {
            case "%decimalPoint" :
                r = String.valueOf(settings.getDecimalChar());
                break;
        }
        return r;
    }

    final void hapticFeedback() {
        Settings2 settings = Settings2.getInstance();
        AutoRotateMode feedback = settings.getHapticFeedback();
        // ALWAYS vibrates even when haptics are off system-wide, SYSTEM_SETTING follows that
        // system setting, and NEVER gives no feedback.
        switch (feedback) {
            case ALWAYS:
                performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                break;
            case SYSTEM_SETTING:
                performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                break;
            case NEVER:
                break;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {        
        StyledNodeBase node = AppHolder.getTheme();
        // Order matters: background first, then the border, then the text on top.
        node.drawButtonBackground(canvas, this);
        node.drawButtonBorder(canvas, this);
        node.drawButtonText(canvas, this);
    }

    public void setCheckedHandler(CheckedHandler checkedHandler) {
        this.checkedHandler = checkedHandler;
    }

    public boolean isChecked() {
        // Without a handler the key is never checked.
        return checkedHandler != null && checkedHandler.isChecked();
    }

}
