/*
 * Moves the runner's state to Callback.C, then schedules a ProcessorRunnable for that runner three
 * seconds later.
 */
package android.core

import java.util.concurrent.TimeUnit

class DelayedTask(val runner: History) : Runnable {
    override fun run() {
        History.setState(runner, Callback.C)
        val executor = runner.executor!!
        executor.schedule(ProcessorRunnable(runner), 3000L, TimeUnit.MILLISECONDS)
    }
}
