package android.core

import android.widget.ScrollView

/** The scroll view the detail pane and the gesture panes extend: Android's [ScrollView]. */
typealias ScrollGestureView = ScrollView
