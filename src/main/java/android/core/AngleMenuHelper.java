package android.core;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import lornerix.Messages;

/**
 * Builds the angle unit menu: a dialog holding a column of items, each reporting its id to an
 * {@link AngleMenuListener}; a chosen item closes the dialog.
 */
public final class AngleMenuHelper {

    public interface AngleMenuListener {
        /** Returns true when the item was handled. */
        boolean onModeSelected(int itemId);
    }

    private AngleMenuHelper() {
    }

    public static Dialog createDialog() {
        Dialog d = new Dialog(lornerix.AppHolder.getActivity());
        LinearLayout items = new LinearLayout(d.getContext());
        items.setOrientation(LinearLayout.VERTICAL);
        items.setTag(ITEMS_TAG);
        d.setContentView(items);
        d.setCanceledOnTouchOutside(true);
        return d;
    }

    public static void setTitle(Dialog d, String titleKey) {
        d.setTitle(Messages.getMessage(titleKey));
    }

    private static final String ITEMS_TAG = "angleMenuItems";

    private static LinearLayout items(Dialog d) {
        return (LinearLayout) d.getWindow().getDecorView().findViewWithTag(ITEMS_TAG);
    }

    public static void addItem(final Dialog d, final int itemId, String captionKey, final AngleMenuListener listener) {
        TextView item = new TextView(d.getContext());
        item.setText(Messages.getMessage(captionKey));
        int pad = (int) (12 * d.getContext().getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.onModeSelected(itemId)) {
                    d.dismiss();
                }
            }
        });
        items(d).addView(item);
    }

    /** A thin line between groups of items; thick makes it two pixels high. */
    public static void addSeparator(Dialog d, boolean thick) {
        View line = new View(d.getContext());
        line.setBackgroundColor(0xFF808080);
        items(d).addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thick ? 2 : 1));
    }

    /** Shows the dialog; the anchor is the key that opened it and may be null. */
    public static void show(Dialog d, View anchor) {
        d.show();
    }
}
