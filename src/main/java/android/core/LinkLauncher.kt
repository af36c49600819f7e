package android.core

import android.content.Context

class LinkLauncher(private val source: ResultDialog, context: Context?, theme: Theme) : RichTextView(context, theme) {

    /** The link row of the licence dialog: it opens [url], which the dialog takes as its link. */
    constructor(source: ResultDialog, url: String?, context: Context?, theme: Theme) : this(source, context, theme) {
        source.setVariant(url)
    }

    override fun reset() {
        DialogHelper.openUrl(context!!, source.getVariant()!!, Token.decodeText(""))
    }
}
