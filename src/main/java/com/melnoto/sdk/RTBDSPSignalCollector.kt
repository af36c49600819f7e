package com.melnoto.sdk

import com.melnoto.sdk.util.CollectionResult
import com.melnoto.sdk.util.LogSource
import com.melnoto.sdk.util.Logger
import com.melnoto.sdk.util.PendingCollection
import com.melnoto.sdk.util.TimeoutTask
import com.melnoto.sdk.protocols.RTBDSP
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer

/**
 * A class that manages signal loading progression from multiple adapters.
 *
 * - When collecting signals from a list of DSPs we will inform the integrator about the collected signals.
 * If the signals could not be collected from all DSPs
 * or there was an error in any of them the integrator will also be informed with appropriate messages.
 */
class RTBDSPSignalCollector : RTBDSPDelegate {
    private var pendingCollection: PendingCollection? = null

    private val signals = HashMap<String, String>()
    private val errors = ArrayList<String>()
    private var timedOut = false

    private val log = LogSource { "RTBDSPSignalCollector" }

    /**
     * Use this method to begin the signal collection process.
     *
     * - Parameter dsps: A list of adapters that implement the [RTBDSP] protocol and may provide signals as part of RTB.
     * If no adapters are registered the completion handler is immediately called to inform the integrator that no signals are available.
     * - Parameter completion: The completion handler that is called once all signals are collected, failed on were not receievd within a timeout window
     */
    fun collectSignal(
        dsps: List<RTBDSP>?,
        completion: (Map<String, String>, List<String>) -> Unit
    ) {
        // Cleared on every call so that a timeout from an earlier collection does not mark late
        // signals from this one.
        timedOut = false
        signals.clear()
        errors.clear()

        if (dsps.isNullOrEmpty()) {
            // With no adapters, the completion runs synchronously before this method returns, with
            // empty collections.
            completion.invoke(mapOf(), listOf())
            return
        }
        pendingCollection = PendingCollection {
            when (it) {
                CollectionResult.SUCCESS -> {
                    completion.invoke(signals, errors)
                }
                CollectionResult.TIMEOUT -> {
                    errors.add("Remaining tasks timed out.")
                    // The completion receives the live map and list, which later callbacks may
                    // still add to; timedOut is set only after the completion has returned.
                    completion.invoke(signals, errors)
                    timedOut = true
                }
            }
        }
        for (dsp in dsps) {
            dsp.setSignalsDelegate(this)
            pendingCollection?.apply {
                synchronized(this){
                    // The count rises before loadSignals is called, so an adapter that replies
                    // synchronously cannot bring the count to zero while other adapters are still
                    // pending.
                    ++count
                    // A single timer covers the whole collection and is started with the first
                    // adapter, so the five-second window is shared, not counted per adapter.
                    if (abortTimer == null) {
                        // Give the remaining DSPs five seconds before the collection times out
                        val timer = Timer()
                        abortTimer = timer
                        // 1000 * 5L gives 5000 ms, a Long as Timer.schedule requires.
                        timer.schedule(TimeoutTask(this), 1000 * 5L)
                    }
                }
            }
            dsp.loadSignals()
        }
    }

    override fun didCollectSignals(dsp: RTBDSP, signals: Map<String, String>) {
        if (timedOut) {
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(log, "did collect signals from $dsp but after timeout, will be ignored"))
            }
        } else {
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(log, "did collect signals from $dsp"))
            }
        }
        // Signals that arrive after the timeout are still merged into the map already handed to
        // the completion; only the log line shows the difference.
        this.signals.putAll(signals)
        pendingCollection?.apply {
            synchronized(this){
                --count
                // The completion fires only when the last outstanding adapter reports, and
                // failures count towards that as well.
                if (count > 0) {
                    return
                }
                abortTimer?.cancel()
                abortTimer = null
                onComplete(CollectionResult.SUCCESS)
            }
        }
    }

    override fun didFailToCollectSignals(dsp: RTBDSP, error: String) {
        if (Logger.isLoggable(3)) {
            Logger.log(3, Logger.format(log, "did fail to collect signals from $dsp"))
        }
        errors.add(error)
        pendingCollection?.apply {
            synchronized(this){
                --count
                if (count > 0) {
                    return
                }
                abortTimer?.cancel()
                abortTimer = null
                // A failure also completes with SUCCESS, so callers must check the error list to
                // tell a clean run from a partial one.
                onComplete(CollectionResult.SUCCESS)
            }
        }
    }
}
