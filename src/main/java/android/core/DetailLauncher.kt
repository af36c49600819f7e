/*
 * Opens the detail screen for the current calculator's stored node unless that screen is already
 * open. Under the locator lock it asks ListBuilder whether the controller's filter and node can be
 * built, hands DetailActivity a copy of the node, and passes the controller's settings as intent
 * extras.
 */
package android.core

import android.app.Activity
import android.content.Intent
import cz.syredex.AlternativeActivity
import cz.syredex.view.detail.DetailActivity

internal class DetailLauncher {
    fun currentSession(): BaseController {
        return BaseController.locator.state!!
    }

    fun launchDetail() {
        if (AlternativeActivity.isOpen(DetailActivity::class.java)) {
            return
        }
        val c: Activity = ActivityUtils.getCalculatorActivity()!!
        val files = BaseController.locator
        synchronized(files.lock) {
            val controller = currentSession()
            val calculator = controller.cursor as Calculator
            val node = calculator.store.node!!
            if (ListBuilder.canBuild(controller.filter!!, node)) {
                val intent = Intent(c, DetailActivity::class.java)
                intent.putExtra("mode", controller.filter)
                // Taking the same lock again here is allowed because JVM monitors are reentrant.
                synchronized(files.lock) { DetailActivity.setNode(node.copyNode(true)) }
                intent.putExtra("nBase", controller.base)
                intent.putExtra("", controller.policy)
                intent.putExtra("angularUnit", controller.mode)
                c.startActivity(intent)
            }
        }
    }
}
