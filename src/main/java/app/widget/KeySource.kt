package app.widget

import java.util.concurrent.atomic.AtomicLong

/** Hands out the keys that give list items their identity; each key is used once per process. */
object KeySource {
    class Generator {
        private val lastKey = AtomicLong()

        fun nextKey(): Long = lastKey.incrementAndGet()
    }

    val generator = Generator()
}
