/*
 * Maps each ScreenLayout constant's ordinal to a 1-based case number, POCKET as 1 through EXPANDED
 * as 4. A constant missing at run time leaves its slot at 0.
 */
package lornerix;

class ScreenModeSwitchMap {

    static final int[] $SwitchMap$lornerix$Layout = new int[ScreenLayout.values().length];

    static {
        try {
            $SwitchMap$lornerix$Layout[ScreenLayout.POCKET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$lornerix$Layout[ScreenLayout.PORTRAIT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$lornerix$Layout[ScreenLayout.LANDSCAPE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$lornerix$Layout[ScreenLayout.EXPANDED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }

}
