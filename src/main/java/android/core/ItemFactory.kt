package android.core

import android.content.Context

/**
 * Creates [CsvDialogView] items.
 */
object ItemFactory {

    /**
     * Delegates to [CsvDialogView.defaultLevel].
     */
    fun defaultLevel() = CsvDialogView.defaultLevel()

    /**
     * Creates a new [CsvDialogView] instance.
     *
     * @param context Context for creating the view.
     * @param key Key of the prompt text.
     * @param title Item label.
     * @param level Level passed to the options.
     * @param value Field value.
     * @return Created [CsvDialogView] instance.
     */
    fun createItem(
        context: Context,
        key: String,
        title: String,
        level: Int,
        value: String
    ): CsvDialogView {
        val colorScheme = ColorScheme.DEFAULT

        val item = LaunchTask(context, title, value, colorScheme)
        val prompt = AppContext.instance.format2(key)
        val options = CsvOptions(
            colorScheme, prompt, level, "",
            null, 0
        )
        item.setOptions(options)
        return item
    }

    /** An item whose prompt is drawn in the text size [size] (px), as the welcome screen gives it. */
    fun createItem(
        context: Context,
        key: String,
        title: String,
        size: Float,
        value: String
    ): CsvDialogView {
        val colorScheme = ColorScheme.DEFAULT

        val item = LaunchTask(context, title, value, colorScheme)
        val prompt = AppContext.instance.format2(key)
        item.setOptions(CsvOptions(colorScheme, prompt, size, "", null, 0))
        return item
    }
}
