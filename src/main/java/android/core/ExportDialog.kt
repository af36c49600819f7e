/*
 * Context action that, when executed, has DialogStyler open a URL built from the label and a
 * ZbDecode result, using the owning ResultDialog's context.
 */
package android.core

import android.content.Context

internal class ExportDialog(
    private val owner: ResultDialog,
    private val label: String,
    context: Context,
    colorScheme: ColorScheme) : ContextActionBase(context, colorScheme)
{
    override fun execute() {
        DialogStyler.instance.openUrl(owner.requireContext(), "" + label, ZbDecode.decode(""))
    }
}
