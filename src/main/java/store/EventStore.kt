/*
 * Appends entries per target, duplicates kept, under one lock. activeTargets copies out the
 * targets holding at least one entry, in order of first addition.
 */
package store

// Events waiting to be sent, by target; a target is active while it has any.
class EventStore {
    fun interface CursorFunction {
        fun collectCursorRows(o: Any?): Any?
    }

    // One stored name/value pair of an event.
    data class Entry(val name: String?, val value: String?)

    private val pending = LinkedHashMap<Any, MutableList<Entry>>()

    fun add(target: Any, entry: Entry) {
        synchronized(pending) { pending.getOrPut(target) { ArrayList() }.add(entry) }
    }

    fun activeTargets(): List<Any> = synchronized(pending) { pending.filterValues { it.isNotEmpty() }.keys.toList() }
}
