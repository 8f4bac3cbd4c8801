/*
 * Appends each value, null included, to received; subclasses may override onCallback.
 */
package ui

// Receives what DelegatingCallback hands on for it, keeping each value in order.
open class CallbackOwner {
    val received = ArrayList<Any?>()

    open fun onCallback(value: Any?) {
        received.add(value)
    }
}
