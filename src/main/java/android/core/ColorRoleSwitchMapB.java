/*
 * Maps thirteen ColorRole constants to case numbers 1 through 13, following the order of the
 * assignments. These are the on-primary, on-secondary and on-tertiary roles, the three containers
 * and their on-colours, and the four error roles. Every other role, such as SURFACE, keeps 0. For
 * example, ERROR_CONTAINER's slot holds 12.
 */
package android.core;

public abstract class ColorRoleSwitchMapB {
    public static final int[] $SwitchMap$android$core$ColorRole;

    static {
        // The array is sized by ColorRole.values(), so every constant, listed or not, has a slot,
        // and unlisted slots default to 0.
        int[] mapping = new int[ColorRole.values().length];
        try {
            mapping[ColorRole.ON_PRIMARY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.ON_SECONDARY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.ON_TERTIARY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.PRIMARY_CONTAINER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.SECONDARY_CONTAINER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.TERTIARY_CONTAINER.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.ON_PRIMARY_CONTAINER.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.ON_SECONDARY_CONTAINER.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.ON_TERTIARY_CONTAINER.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.ERROR.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.ON_ERROR.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.ERROR_CONTAINER.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorRole.ON_ERROR_CONTAINER.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        // The public field receives the array only after all thirteen guarded assignments have
        // run, so a 0 at any index means this table has no case for that role.
        $SwitchMap$android$core$ColorRole = mapping;
    }
}
