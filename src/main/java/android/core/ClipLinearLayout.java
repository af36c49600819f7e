/*
 * A LinearLayout whose children may draw past its bounds and padding, because both clipping flags
 * are turned off at construction.
 */
package android.core;

import android.content.Context;
import android.widget.LinearLayout;

public final class ClipLinearLayout extends LinearLayout {
    public ClipLinearLayout(Context context) {
        super(context);

        this.setClipChildren(false);
        this.setClipToPadding(false);
    }


}
