package android.core;

public abstract class OrientationSwitchMaps {
    public static final int[] $SwitchMap$android$core$Orientation;

    static {
        int[] mapping = new int[Orientation.values().length];
        try {
            mapping[Orientation.HORIZONTAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Orientation.VERTICAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Orientation.BOTH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$Orientation = mapping;
    }
}
