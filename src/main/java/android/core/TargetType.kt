package android.core

/**
 * What a quick-tour page ([Page]) points at: a key of the keypad (COMMAND, with the page's command),
 * or a part of the calculator screen that [BubbleView] measures (the display, the RPN stack rows,
 * the panel, the title). The name also keys the page's text ("quickTour.page.<name>.text").
 */
enum class TargetType {
    COMMAND,
    DISPLAY,
    ROWS,
    PANEL,
    TITLE
}
