package android.core;

import android.content.Context;

public final class HelpLauncher extends MessageView {
    public final Context context;

    public HelpLauncher(Context context, Theme theme) {
        super(context, theme);
        this.context = context;
    }

    @Override // android.core.MessageView
    public void reset() {
        DialogHelper.INSTANCE.openUrl(this.context, RemoteConfigHelper.INSTANCE.getStorageKey(), NamedValue.decodeString(""));
    }
}
