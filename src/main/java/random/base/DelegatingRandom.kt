/*
 * Adapts a java.util.Random to Kotlin's Random, taking the top bitCount bits of each int for
 * nextBits.
 */
package random.base

import kotlin.random.Random

abstract class DelegatingRandom : Random() {
    override fun nextInt(): Int {
        return delegate.nextInt()
    }

    override fun nextBits(bitCount: Int): Int {
        // Zero is special-cased because an Int shift by 32 acts as a shift by 0 and would return
        // all bits.
        return if (bitCount == 0) 0 else delegate.nextInt() ushr (32 - bitCount)
    }

    abstract val delegate: java.util.Random
}
