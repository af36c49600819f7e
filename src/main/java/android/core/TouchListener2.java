/*
 * Touch handler whose mode is set by the constructor. With a page it reacts only to ACTION_DOWN
 * and returns false for every action, leaving the event unconsumed. Otherwise it selects its fixed
 * position in the ItemPickerDialog and returns true.
 */
package android.core;

import android.view.MotionEvent;

public final class TouchListener2 implements TouchListener4 {
    public final ItemPickerDialog owner;
    public final int position;
    /** The conversion page whose label was touched: the touch opens its value for editing. */
    public final ConversionFragment page;

    @Override
    public boolean onTouch(MotionEvent motionEvent) {
        if (page != null) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) ConversionFragment.launchValueEdit(page);
            return false;
        }
        ItemPickerDialog.selectItem(this.owner, this.position);
        return true;
    }

    public TouchListener2(ItemPickerDialog itemPickerDialog, int i) {
        this.owner = itemPickerDialog;
        this.position = i;
        this.page = null;
    }

    public TouchListener2(ConversionFragment page) {
        this.owner = null;
        // A null owner and -1 go with page mode; onTouch never reads them while page is set.
        this.position = -1;
        this.page = page;
    }
}
