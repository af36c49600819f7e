package android.core;

// Refreshes the layout settings dialog whenever an item reports an event.
public final class ForwardingListener extends EventHandler {
    public final LayoutSettingsDialog target;

    @Override
    public void onEvent(CheckableListItem item, boolean checked) {
        LayoutSettingsDialog.refreshFromDialog(target);
    }

    public ForwardingListener(LayoutSettingsDialog dialog) {
        this.target = dialog;
    }
}
