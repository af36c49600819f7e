/*
 * Holds three ordinal-to-case tables filled in one static initializer. Alignment START, CENTER and
 * END become 1 to 3. RoundingMode HALF_UP, DOWN, UP, FLOOR and CEILING become 1 to 5. ColorRole
 * PRIMARY, SECONDARY and TERTIARY become 1 to 3. Unlisted constants read 0. Here END is 3, whereas
 * AlignmentDSwitchMap gives END 1, so a case number means something only within its own table.
 */
package android.core;

import java.math.RoundingMode;

public abstract class RoundingSwitchMaps {
    public static final int[] $SwitchMap$android$core$Alignment;
    public static final int[] $SwitchMap$java$math$RoundingMode;
    public static final int[] $SwitchMap$android$core$ColorRole;

    static {
        int[] mapping = new int[Alignment.values().length];
        try {
            mapping[Alignment.START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Alignment.CENTER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Alignment.END.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$Alignment = mapping;
        // RoundingMode is the JDK's enum, sized from its own values(). HALF_DOWN, HALF_EVEN and
        // UNNECESSARY get no entry, so their slots stay 0.
        int[] roundingMapping = new int[RoundingMode.values().length];
        try {
            roundingMapping[RoundingMode.HALF_UP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            roundingMapping[RoundingMode.DOWN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            roundingMapping[RoundingMode.UP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            roundingMapping[RoundingMode.FLOOR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            roundingMapping[RoundingMode.CEILING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$java$math$RoundingMode = roundingMapping;
        // Only the three base roles are numbered here; the surface, container and error roles keep
        // 0 in this table.
        int[] colorRoleMapping = new int[ColorRole.values().length];
        try {
            colorRoleMapping[ColorRole.PRIMARY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            colorRoleMapping[ColorRole.SECONDARY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            colorRoleMapping[ColorRole.TERTIARY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$ColorRole = colorRoleMapping;
    }
}
