package android.core

import android.widget.ListView

/** The layout list's list view: a plain ListView (the header and footer rows are its own). */
typealias HeaderListView = ListView
