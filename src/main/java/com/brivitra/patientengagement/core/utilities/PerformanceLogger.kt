package com.brivitra.patientengagement.core.utilities

/**
 * Class for logging performance data.
 */
object PerformanceLogger {
    /**
     * Labels and tag are private vars. Entries use currentIndex -1 to mean no active entry.
     */
    private var tag = "Perf Test"
    private var startLabel = "Start"
    private var endLabel = "End"
    private var continueLabel = "Continue"

    /** Current entry index, -1 if inactive */
    private var currentIndex = -1

    /** Current PerformanceLog model */
    private var log = PerformanceLog()

    /** The log entries */
    private var entries = mutableListOf<PerformanceLog>()
}
