package lornerix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Registry of available themes. This class allows to find themes
 * registered.
 */
public class ThemeRegistry {

    /**
     * All themes are created once when this class is first loaded and shared by every caller.
     */
    private static StyledNodeBase defaultTheme = new DefaultTheme();
    private static StyledNodeBase widgetTheme = new DisplayLineTheme();
    private static List themes = new ArrayList();

    static{
        // List order fixes the indexes returned by indexOfTheme, so reordering changes which index
        // maps to which theme.
        themes.add(defaultTheme);
        themes.add(new Ti30XaTheme());
        themes.add(new SilverTheme());
        themes.add(new BlueMetalTheme());
        themes.add(new LuxferTheme());
    }

    /** Returns the list of all registered themes */
    public static List getThemes() { return themes; }

    /** Returns the default theme */
    public static StyledNodeBase getDefaultTheme(){ return defaultTheme; }

    /** Returns the theme to be used with widgets */
    public static StyledNodeBase getWidgetTheme() {
        // The widget theme is not in the themes list, so findTheme and indexOfTheme never return
        // it.
        return widgetTheme;
    }

    /** Finds a theme of the given name */
    public static StyledNodeBase findTheme(String name){
        // Returns the first theme whose name matches exactly; a null name finds nothing and
        // returns null.
        for(Iterator i = themes.iterator(); i.hasNext(); ){
            StyledNodeBase theme = (StyledNodeBase)i.next();
            if (theme.getName().equals(name)) return theme;
        }
        return null;
    }

    /** Finds index of a theme in theme list, returns -1 if not found */
    public static int indexOfTheme(String name){
        int n = 0;
        for(Iterator i = themes.iterator(); i.hasNext(); ){
            StyledNodeBase theme = (StyledNodeBase)i.next();
            if (theme.getName().equals(name)) return n;
            n++;
        }
        return -1;
    }

}
