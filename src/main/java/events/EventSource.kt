/*
 * Keeps subscribed listeners and hands each published event to them in the order they subscribed.
 */
package events

// Publishes each event to every listener subscribed at that moment.
class EventSource : EventPublisher {
    fun interface Listener {
        fun onEvent(event: Any?)
    }

    private val listeners = ArrayList<Listener>()

    fun subscribe(listener: Listener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    override fun publish(event: Any?) {
        // The copy is taken under the lock, so listeners run outside it and may subscribe during
        // delivery.
        val current = synchronized(listeners) { listeners.toList() }
        for (listener in current) listener.onEvent(event)
    }
}
