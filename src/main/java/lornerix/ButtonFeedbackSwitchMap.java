package lornerix;

class ButtonFeedbackSwitchMap {

    /**
     * Maps each AutoRotateMode constant to a 1-based case number, in the same way as
     * ScreenModeSwitchMap.
     */
    static final int[] $SwitchMap$lornerix$AutoRotateMode = new int[AutoRotateMode.values().length];

    static {
        try {
            $SwitchMap$lornerix$AutoRotateMode[AutoRotateMode.ALWAYS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$lornerix$AutoRotateMode[AutoRotateMode.SYSTEM_SETTING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$lornerix$AutoRotateMode[AutoRotateMode.NEVER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

}
