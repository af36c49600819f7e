/*
 * Holds one process-wide cached thread pool, which creates threads on demand and reuses idle ones.
 */
package com.melnoto.sdk.tracking

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Asynchronous task executor.
 */
internal abstract class TaskExecutor {
    companion object {
        val executor: ExecutorService = Executors.newCachedThreadPool()
    }
}
