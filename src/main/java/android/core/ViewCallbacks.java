/*
 * Add and list Action items, move to a PointF with a Boolean that may be null, and set the
 * adapter, enabled state, index and visibility.
 */
package android.core;

import android.graphics.PointF;

import java.util.List;

public interface ViewCallbacks {
    public void addItem(Action action);

    public List<Action> getItemList();

    public void moveTo(Boolean visible, PointF point);

    public void setAdapter(BaseView adapter);

    public void setEnabled(boolean enabled);

    public void setIndex(int index);

    public void setVisible(boolean visible);
}
