package android.core

import android.content.Context

/** The chart of a page's list of values (points on the plane): a [PlotView2]; [NodeViewFactory.buildPlotView] shows it. */
fun SeriesChartView(context: Context?): PlotView2 = PlotView2(context!!)
