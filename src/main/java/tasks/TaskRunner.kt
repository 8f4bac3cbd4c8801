/*
 * Returns the task's result; a second caller waits until the running task finishes.
 */
package tasks

// Runs tasks one at a time under its lock.
class TaskRunner {
    fun interface Task {
        fun runTask(): Any?
    }

    private val lock = Any()

    fun run(task: Task): Any? = synchronized(lock) { task.runTask() }
}
