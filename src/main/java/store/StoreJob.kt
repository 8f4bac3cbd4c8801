/*
 * Runs the wrapped lambda again on every perform call.
 */
package store

// A unit of store work, run when perform is called.
class StoreJob(private val work: () -> Any?) {
    fun perform(): Any? = work()
}
