package cz.syredex.view;

/**
 * Where a view stands in the app (MAIN: the calculator's own screen); ThemeActivity asks android.core.UiUtils for the
 * theme of a placement, which is the theme of the screen part (android.core.ColorScheme) of the same name.
 */
public enum ViewPlacement {
  MAIN
}
