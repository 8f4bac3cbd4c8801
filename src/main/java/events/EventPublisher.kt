/*
 * Sends any event object, null included, through one method.
 */
package events

interface EventPublisher {
    fun publish(event: Any?)
}
