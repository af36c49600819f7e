package cz.syredex.view.settings

import android.core.BaseEditor
import android.core.EventListener
import android.core.ItemDetailFragment
import android.os.Bundle

import cz.syredex.AlternativeActivity

/**
 * The key functions of one keyboard layout: hosts [ItemDetailFragment] with what the layout's parameters
 * screen hands over (the layout's row and whether all keys show); the key grid asks the running editor.
 */
class KeysFunctionsActivity : AlternativeActivity() {

    val eventListener: EventListener
        get() = BaseEditor.instance!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) {
            return
        }
        if (savedInstanceState == null) {
            val fragment = ItemDetailFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }
}
