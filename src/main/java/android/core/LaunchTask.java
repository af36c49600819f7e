/*
 * Executing it passes the stored label and path to DialogHelper's activity dialog.
 */
package android.core;

import android.app.Activity;
import android.content.Context;

public final class LaunchTask extends ContextActionBase {

    public final Context context;
    public final String label;
    public final String path;

    public LaunchTask(Context context, String label, String path, ColorScheme theme) {
        super(context, theme);
        this.context = context;
        this.label = label;
        this.path = path;
    }

    @Override
    public void execute() {
        // The cast requires the Context to be an Activity; any other Context throws
        // ClassCastException here.
        DialogHelper.INSTANCE.showActivityDialog(
            (Activity) context,
            label,
            path
        );
    }

}
