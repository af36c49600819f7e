package cz.syredex.view.detail

import android.core.Alignment
import android.core.CalcMode2
import android.core.DetailFragment
import android.core.Direction
import android.core.EntryKind
import android.core.Formula
import android.core.GameNode
import android.core.ListBuilder
import android.os.Bundle
import android.widget.FrameLayout

import cz.syredex.AlternativeActivity
import cz.syredex.R

/**
 * The result details of the ADVANCED calculator: hosts [DetailFragment], which lists the pages
 * [buildDetails] makes for the expression DetailLauncher hands over ([setNode]).
 */
class DetailActivity : AlternativeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) {
            return
        }
        val frame = FrameLayout(this)
        frame.id = R.id.detail_fragment
        setContentView(frame)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.detail_fragment, DetailFragment()).commit()
        }
    }

    /** The detail pages of [node], or null when it has none. */
    fun buildDetails(mode: CalcMode2, node: GameNode, base: Direction, kind: EntryKind, unit: Alignment): List<Formula>? =
        ListBuilder.build(mode, node, base, kind, unit).ifEmpty { null }

    companion object {
        private var node: GameNode? = null

        /** Hands over the expression whose details open next. */
        @JvmStatic
        fun setNode(value: GameNode?) {
            node = value
        }

        @JvmStatic
        fun currentNode(): GameNode? = node

        @JvmStatic
        fun getDetail(): GameNode? = node

        @JvmStatic
        fun setDetail(value: GameNode?) {
            node = value
        }
    }
}
