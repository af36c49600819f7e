/*
 * Builds two ordinal-to-case tables in one static initializer. Direction LEFT, RIGHT, UP and DOWN
 * become 1 to 4. Position TOP, BOTTOM, LEFT, RIGHT and CENTER become 1 to 5. Any constant not
 * listed keeps 0.
 */
package android.core;

public abstract class EnumSwitchMaps2 {
    public static final int[] $SwitchMap$android$core$Direction;
    public static final int[] $SwitchMap$android$core$Position;

    static {
        int[] mapping = new int[Direction.values().length];
        try {
            mapping[Direction.LEFT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Direction.RIGHT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Direction.UP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Direction.DOWN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$Direction = mapping;
        // Position gets its own array sized from Position.values(). Its LEFT and RIGHT are
        // separate constants from Direction's, so Position.LEFT maps to 3 while Direction.LEFT
        // maps to 1.
        int[] positionMapping = new int[Position.values().length];
        try {
            positionMapping[Position.TOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            positionMapping[Position.BOTTOM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            positionMapping[Position.LEFT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            positionMapping[Position.RIGHT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            positionMapping[Position.CENTER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$Position = positionMapping;
    }
}
