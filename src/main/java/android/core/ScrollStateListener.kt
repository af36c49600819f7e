package android.core

import android.widget.AbsListView

/**
 * Scroll listener that ignores all scroll events.
 */
class ScrollStateListener : AbsListView.OnScrollListener {
override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
}
