package android.core;

import android.view.MotionEvent;

public final class TouchListener2 implements TouchListener4 {
    public final ItemPickerDialog owner;
    public final int position;

    @Override
    public boolean onTouch(MotionEvent motionEvent) {
        ItemPickerDialog.selectItem(this.owner, this.position);
        return true;
    }

    public TouchListener2(ItemPickerDialog itemPickerDialog, int i) {
        this.owner = itemPickerDialog;
        this.position = i;
    }
}
