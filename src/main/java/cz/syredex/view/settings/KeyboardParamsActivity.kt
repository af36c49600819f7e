package cz.syredex.view.settings

import android.core.KeyEditorFragment
import android.os.Bundle

import cz.syredex.AlternativeActivity

/**
 * The parameters of one keyboard layout (the layout list opens it with the layout's row): hosts
 * [KeyEditorFragment].
 */
class KeyboardParamsActivity : AlternativeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) {
            return
        }
        if (savedInstanceState == null) {
            val fragment = KeyEditorFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }
}
