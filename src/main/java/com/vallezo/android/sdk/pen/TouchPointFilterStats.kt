/*
 * Counts, only while Debug.getDebug() is true, how many touch points strokes had before and after
 * filtering, kept separately per algorithm, and logs the overall reduction. Callers record once
 * per stroke into the matching bucket and call logCumulative or dump to log the totals. reset
 * clears them. Each bucket's methods are synchronized, so a log never sees a half-applied add.
 */
package com.vallezo.android.sdk.pen

import com.vallezo.android.sdk.utils.Debug
import java.util.Locale

object TouchPointFilterStats {

    private const val TAG: String = "TouchPointFilterStats"

    enum class Algo(val logName: String) {
        RDP("rdp"),
        UNIFORM("uniform")
    }

    class AlgoBucket(private val algo: Algo) {

        private var strokeCount: Long = 0
        private var totalOriginal: Long = 0
        private var totalFiltered: Long = 0

        @Synchronized
        fun add(original: Int, filtered: Int) {
            strokeCount += 1
            // Totals are Long, so sums over many strokes do not overflow as Int counts could.
            totalOriginal += original.toLong()
            totalFiltered += filtered.toLong()
        }

        @Synchronized
        fun logCumulative() {
            // This is the percent of points removed: original 200 and filtered 150 give (50 * 100)
            // / 200 = 25.00%. With no points recorded it is 0, which avoids a division by zero.
            val overallRate: Float =
                if (totalOriginal > 0) ((totalOriginal - totalFiltered) * 100.0f) / totalOriginal else 0.0f
            Debug.d(
                TAG,
                String.format(
                    Locale.US,
                    "%sCumulative strokes=%d, original=%d, filtered=%d, overallRate=%.2f%%",
                    algo.logName,
                    strokeCount,
                    totalOriginal,
                    totalFiltered,
                    overallRate
                )
            )
        }

        @Synchronized
        fun reset() {
            strokeCount = 0
            totalOriginal = 0
            totalFiltered = 0
        }
    }

    private val RDP_STATS: AlgoBucket = AlgoBucket(Algo.RDP)

    private val UNIFORM_STATS: AlgoBucket = AlgoBucket(Algo.UNIFORM)

    private fun bucket(algo: Algo): AlgoBucket {
        // Every value other than UNIFORM goes to the RDP bucket.
        return if (algo == Algo.UNIFORM) UNIFORM_STATS else RDP_STATS
    }

    fun record(algo: Algo, original: Int, filtered: Int) {
        if (!Debug.getDebug()) {
            return
        }
        // Strokes with no original points are not counted, so they add nothing to strokeCount.
        if (original <= 0) {
            return
        }
        bucket(algo).add(original, filtered)
    }

    fun logCumulative(algo: Algo) {
        if (!Debug.getDebug()) {
            return
        }
        bucket(algo).logCumulative()
    }

    fun dump() {
        if (!Debug.getDebug()) {
            return
        }
        RDP_STATS.logCumulative()
        UNIFORM_STATS.logCumulative()
    }

    /**
     * Like recording, clearing is skipped when debug is off, so totals from a debug session stay
     * until debug is on again.
     */
    fun reset() {
        if (!Debug.getDebug()) {
            return
        }
        RDP_STATS.reset()
        UNIFORM_STATS.reset()
    }
}
