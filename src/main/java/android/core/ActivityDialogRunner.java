/*
 * Pairs a base text view built from an activity and color scheme with a dialog, and sends every
 * reset to that dialog.
 */
package android.core;

import androidx.fragment.app.FragmentActivity;

public final class ActivityDialogRunner extends RichTextView {
    public final TranslationDialog launcher;

    @Override
    public void reset() {
        TranslationDialog.reset(this.launcher);
    }

    public ActivityDialogRunner(FragmentActivity fragmentActivity, TranslationDialog translationDialog, ColorScheme colorScheme) {
        super(fragmentActivity, colorScheme);
        this.launcher = translationDialog;
    }
}
