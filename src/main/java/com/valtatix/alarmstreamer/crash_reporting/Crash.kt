/*
 * Holds a crash report as an optional throwable plus an ordered list of keyed Long or String
 * entries. The nested Builder is reachable only through aCrash, which returns it typed as
 * ThrowableBuilder, so a throwable must be given before entries can be added or build can be
 * called. Every later call returns FinalBuilder for chaining.
 */
package com.valtatix.alarmstreamer.crash_reporting

class Crash private constructor(
    internal val throwable: Throwable?,
    internal val entries: List<Entry>
) {
    /**
     * Base of the two entry kinds. The reporters match only LongEntry and StringEntry, so they
     * skip any other subclass.
     */
    open class Entry(val key: String)

    class LongEntry(key: String, val value: Long) : Entry(key)

    class StringEntry(key: String, val value: String) : Entry(key)

    class Builder private constructor() : ThrowableBuilder, FinalBuilder {
        private var throwable: Throwable? = null
        private val entries: MutableList<Entry> = mutableListOf()

        override fun throwable(throwable: Throwable): FinalBuilder {
            this.throwable = throwable
            return this
        }

        override fun addLong(key: String, value: Long): FinalBuilder {
            entries.add(LongEntry(key, value))
            return this
        }

        override fun addString(key: String, value: String): FinalBuilder {
            entries.add(StringEntry(key, value))
            return this
        }

        override fun build(): Crash = Crash(throwable, entries)

        companion object {
            @JvmStatic
            fun aCrash(): ThrowableBuilder = Builder()
        }
    }

    interface ThrowableBuilder {
        fun throwable(throwable: Throwable): FinalBuilder
    }

    interface FinalBuilder {
        fun addLong(key: String, value: Long): FinalBuilder
        fun addString(key: String, value: String): FinalBuilder
        fun build(): Crash
    }
}
