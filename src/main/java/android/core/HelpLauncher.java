/*
 * A RichTextView whose reset() opens a link through DialogHelper instead of clearing any text.
 */
package android.core;

import android.content.Context;

public final class HelpLauncher extends RichTextView {
    /**
     * Kept so that reset() can hand it to DialogHelper.openUrl.
     */
    public final Context context;

    public HelpLauncher(Context context, ColorScheme theme) {
        super(context, theme);
        this.context = context;
    }

    @Override // android.core.RichTextView
    public void reset() {
        DialogHelper.INSTANCE.openUrl(this.context, RemoteConfigHelper.INSTANCE.getStorageKey(), NamedValue.decodeString(""));
    }
}
