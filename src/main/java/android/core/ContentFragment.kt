package android.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cz.syredex.view.MasterDetailActivity

/**
 * A content screen of a master-detail activity (about, constants of a group, ...): shown alone, it
 * puts its [title] and [buildSubtitle] in the activity's action bar.
 */
abstract class ContentFragment : DetailFragment2() {

    open val title: String
        get() = activity?.title?.toString() ?: ""

    open fun buildSubtitle(): String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val master = activity as MasterDetailActivity
        if (!master.isLargeScreen) {
            val bar = master.supportActionBar
            if (bar != null) {
                bar.title = title
                bar.subtitle = buildSubtitle()
            }
        }
        return null
    }
}
