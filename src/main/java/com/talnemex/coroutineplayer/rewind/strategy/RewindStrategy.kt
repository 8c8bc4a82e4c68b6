package com.talnemex.coroutineplayer.rewind.strategy

/**
 * How far one rewind step moves the position.
 */
sealed class RewindStrategy {
    /** The size of the step with the given number (0 for the first) of one held rewind. */
    abstract fun stepSize(stepNumber: Int): Int

    /** Every step moves the same distance (ms). */
    data class FixedStep(val step: Int) : RewindStrategy() {
        override fun stepSize(stepNumber: Int): Int = step
    }
}
