package cz.syredex.view.resulthistory

import android.core.HistoryFragment
import android.os.Bundle

import cz.syredex.AlternativeActivity

/**
 * The result history of the ADVANCED calculator: hosts [HistoryFragment] (the calculator view opens
 * it to recall an entry).
 */
class ResultHistoryActivity : AlternativeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) {
            return
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, HistoryFragment()).commit()
        }
    }
}
