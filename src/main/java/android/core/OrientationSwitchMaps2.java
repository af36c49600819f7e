package android.core;

// The table of a second switch over Orientation (HORIZONTAL first); OrientationSwitchMaps numbers VERTICAL first.
public abstract class OrientationSwitchMaps2 {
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
