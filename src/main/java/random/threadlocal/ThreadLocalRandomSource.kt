/*
 * Supplies a Kotlin Random backed by the calling thread's ThreadLocalRandom, fetched anew on each
 * access.
 */
package random.threadlocal

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import random.base.DelegatingRandom

class ThreadLocalRandomSource : DelegatingRandom() {
    override val delegate: Random
        get() = ThreadLocalRandom.current()
}
