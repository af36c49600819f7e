/*
 * Wraps a given master view in a ConstraintLayout and adds or removes a second view, built by
 * AdManager.createAdContainer, according to the settings and the hosting activity. refresh()
 * drives all of this in a fixed order. It first adds or removes the detail view, then rebuilds
 * every constraint from scratch, then requests layout, so the constraints always match whether the
 * detail view is present. The constructor gives the layout and the master view generated IDs
 * before the first refresh, because constraints refer to views by ID. detailAtTop chooses whether
 * the detail view sits above or below the master view.
 */
package android.core

import android.app.Activity
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import cz.syredex.view.MasterDetailActivity
import cz.syredex.view.conversions.ConversionsActivity

/**
 * Layout holding a master view and an optional advert view placed above or below it.
 */
class MasterDetailLayout(private val activity: Activity, val masterView: View, val detailAtTop: Boolean) :
    ConstraintLayout(activity) {
    /**
     * Non-null exactly while the detail view is attached; updateDetailView treats this as the
     * current state.
     */
    private var detailView: View? = null

    init {
        setId(View.generateViewId())
        masterView.setId(View.generateViewId())
        addView(masterView)
        refresh()
    }

    /**
     * Reloads the settings on every call. It returns false in a MasterDetailActivity on a large
     * screen, or in a ConversionsActivity with more than one column. Otherwise the detail view
     * shows only when isAdSupported() is true and wasPurchased() is false.
     */
    private fun shouldShowDetail(): Boolean {
        val settings = AppSettings()

        settings.load()
        if (context is MasterDetailActivity && (context as MasterDetailActivity).isLargeScreen()) {
            return false
        }
        if (context is ConversionsActivity && (context as ConversionsActivity).getColumnCount() > 1) {
            return false
        }
        return settings.isAdSupported() && !settings.wasPurchased()
    }

    /**
     * The ID has to be set before applyConstraints runs, because that method refers to the view by
     * its ID.
     */
    private fun addDetailView() {
        detailView = AdManager.createAdContainer(activity)
        detailView!!.setId(View.generateViewId())
        addView(detailView)
    }

    private fun removeDetailView() {
        removeView(detailView)
        detailView = null
    }

    /**
     * Compares the wanted state with the current detailView, so repeated refreshes never add a
     * second detail view or remove one that is absent.
     */
    private fun updateDetailView() {
        if (shouldShowDetail() && detailView == null) {
            addDetailView()
        } else if (!shouldShowDetail() && detailView != null) {
            removeDetailView()
        }
    }

    /**
     * Both views span the full parent width. The master view has MATCH_CONSTRAINT height, so it
     * fills whatever height the detail view leaves. The detail view wraps its content, with a
     * minimum height taken from AdManager.getAdHeight. Without a detail view, the master view is
     * pinned to the parent's top and bottom.
     */
    private fun applyConstraints() {
        val constraints = ConstraintSet()
        constraints.clone(constraints)
        constraints.constrainWidth(masterView.getId(), ConstraintSet.MATCH_CONSTRAINT)
        constraints.constrainHeight(masterView.getId(), ConstraintSet.MATCH_CONSTRAINT)
        constraints.connect(masterView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraints.connect(masterView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        if (detailView != null) {
            val detailId = detailView!!.getId()
            constraints.constrainWidth(detailId, ConstraintSet.MATCH_CONSTRAINT)
            constraints.constrainHeight(detailId, ConstraintSet.WRAP_CONTENT)
            constraints.constrainMinHeight(detailId, AdManager.getAdHeight(detailView!!))
            constraints.connect(detailId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            constraints.connect(detailId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            // At the top, the detail view hangs from the parent top and the master view runs from
            // the detail view's bottom to the parent bottom. The else branch mirrors this with the
            // detail view at the bottom.
            if (detailAtTop) {
                constraints.connect(detailId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraints.connect(masterView.getId(), ConstraintSet.TOP, detailId, ConstraintSet.BOTTOM)
                constraints.connect(masterView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            } else {
                constraints.connect(masterView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraints.connect(masterView.getId(), ConstraintSet.BOTTOM, detailId, ConstraintSet.TOP)
                constraints.connect(detailId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
        } else {
            constraints.connect(masterView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            constraints.connect(masterView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        }
        constraints.applyTo(this)
    }

    /**
     * The detail view must be added or removed before the constraints are built, because
     * applyConstraints reads detailView.
     */
    fun refresh() {
        updateDetailView()
        applyConstraints()
        requestLayout()
    }
}
