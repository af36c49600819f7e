/*
 * Builds a padded vertical container, wrapped in a MasterDetailLayout, that shows either a
 * VariableListView or a ValuePickerList depending on showVariables. mode and showVariables are
 * restored from the saved bundle before the container is built and are written back in
 * onSaveInstanceState. refreshContent rebuilds the container contents on creation and on every
 * resume.
 */
package android.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment

class MemoryFragment : Fragment() {

	var mode: DisplayMode? = null
	private var listView: ValuePickerList? = null
	var detailView: VariableListView? = null
		private set
	private var container: LinearLayout? = null
	var showVariables = false

	// Set from outside; not read by this fragment
	var externalFlag = false

	/**
	 * Besides setting the fields, this pushes the restored mode into whichever list views already
	 * exist; showVariables falls back to false when the key is absent.
	 */
	fun restoreState(bundle: Bundle) {
		val modeName = bundle.getString("md.mode")
		if (modeName != null) {
			val resolved = DisplayMode.valueOf(modeName)
			mode = resolved
			if (listView != null) {
				listView!!.setMode(resolved)
			}
			if (detailView != null) {
				detailView!!.setMode(resolved)
			}
		}
		showVariables = bundle.getBoolean("md.showVariables", false)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		parentContainer: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		Logger.console.log(Token.decodeText(""))

		if (savedInstanceState != null) {
			restoreState(savedInstanceState)
		}

		val hostActivity = activity
		container = LinearLayout(hostActivity)
		container!!.setOrientation(LinearLayout.VERTICAL)
		val helper = DialogHelper.instance
		helper.setViewBackground(container!!)

		val utils = ScreenUtils.instance
		val dp = utils.dpToPx(10f).toInt()
		container!!.setPadding(0, dp, 0, dp)

		refreshContent()
		return MasterDetailLayout(requireActivity(), container!!, false)
	}

	fun refreshContent() {
		// This does nothing when called before onCreateView has built the container.
		if (container == null) return

		if (showVariables) {
			container!!.removeAllViews()
			// The variable view is kept across refreshes and only reloaded, while the picker list
			// in the other branch is recreated on each call.
			if (detailView != null) {
				detailView!!.reloadItems()
				container!!.addView(detailView)
			} else {
				detailView = VariableListView(requireActivity()).also {
					// mode must already be set, either by the caller or from restored state, or
					// this throws.
					it.setMode(mode!!)
					container!!.addView(it)
				}
			}
		} else {
			if (container!!.childCount > 0) {
				container!!.removeAllViews()
			}
			listView = ValuePickerList(requireActivity()).also {
				it.setMode(mode)
				container!!.addView(it)
			}
		}
	}

	override fun onResume() {
		super.onResume()
		refreshContent()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// mode must be non-null by the time state is saved, or this throws.
		outState.putString("md.mode", mode!!.name)
		outState.putBoolean("md.showVariables", showVariables)
	}

	companion object
}
