package android.core;

public abstract class ConstantsOrdinalMap2 {
    public static final int[] $SwitchMap$android$core$Constants;

    static {
        int[] ordinals = new int[Constants.values().length];
        try {
            ordinals[Constants.REGULAR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Constants.BOLD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Constants.ITALIC.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Constants.BOLD_ITALIC.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Constants.MONOSPACE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$Constants = ordinals;
    }
}
