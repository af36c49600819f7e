package lornerix;

class ButtonFeedbackSwitchMap {

    /**
     * Maps each Visibility constant to a 1-based case number, in the same way as
     * ScreenModeSwitchMap.
     */
    static final int[] $SwitchMap$lornerix$Visibility = new int[Visibility.values().length];

    static {
        try {
            $SwitchMap$lornerix$Visibility[Visibility.ALWAYS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$lornerix$Visibility[Visibility.SYSTEM_SETTING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$lornerix$Visibility[Visibility.NEVER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

}
