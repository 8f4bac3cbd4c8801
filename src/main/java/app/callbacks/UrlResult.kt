/*
 * Pairs an event store with a scheduler that records each target and its attempt number in a list.
 * Each add takes a lock on that list, so several threads can schedule.
 */
package app.callbacks

import store.EventStore

// The scheduler target of DelegatingCallback kind 1: the store whose active targets are
// scheduled, and the scheduler that queues them.
class UrlResult(val store: EventStore, val scheduler: Scheduler = Scheduler()) {
    // Queues each target with its attempt number, in order.
    class Scheduler {
        val scheduled = ArrayList<Pair<Any, Int>>()

        fun schedule(target: Any, attempt: Int) {
            synchronized(scheduled) { scheduled.add(target to attempt) }
        }
    }
}
