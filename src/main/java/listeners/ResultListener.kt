/*
 * Callback receiving a single result value, which may be null.
 */
package listeners

fun interface ResultListener {
    fun onResult(result: Any?)
}
