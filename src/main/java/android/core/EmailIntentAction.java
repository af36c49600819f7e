/*
 * Opens an email link for a fixed address through the shared dialog helper when the action runs.
 */
package android.core;

import android.content.Context;

public final class EmailIntentAction extends ContextActionBase {
    public final String address;
    public final Context context;

    @Override
    public void execute() {
        DialogHelper.INSTANCE.openUrl(this.context, "mailto:" + this.address, NumberFormatSettings.decode(""));
    }

    public EmailIntentAction(Context context, String address, ColorScheme colorScheme) {
        super(context, colorScheme);
        this.context = context;
        this.address = address;
    }
}
