/*
 * Runnable that brings a ResultListView to its last item.
 */
package android.core;

public final class ListScrollTask implements Runnable {
    public final ResultListView list;

    public ListScrollTask(ResultListView resultListView) {
        this.list = resultListView;
    }

    @Override
    public void run() {
        list.attachScrollListener(false);

        int count = list.getAdapter().getCount();
        // With more than 10 items and the view further back, it first jumps near the end: 50 items
        // jump to position 40, so the smooth scroll covers about ten rows.
        if (count > 10 && list.getLastVisiblePosition() < count - 10) {
            list.setSelection(count - 10);
        }

        list.smoothScrollToPosition(count - 1);

    }

}
