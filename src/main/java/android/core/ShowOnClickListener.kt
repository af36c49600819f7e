/*
 * Click handler that calls KeyEditorFragment.openKeysScreen on the fragment with true.
 */
package android.core

import android.view.View

class ShowOnClickListener(private val fragment: KeyEditorFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        KeyEditorFragment.openKeysScreen(fragment, true)
    }
}
