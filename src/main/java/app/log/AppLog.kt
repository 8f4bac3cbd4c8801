/*
 * A singleton logger whose settings live in one Config, reached through getConfig. The Config
 * setters return the Config, so they chain. log turns a message into lines, prints each line to
 * logcat when the console is on, and appends the lines to the day's file when a directory is set.
 * init is the only step that deletes files, and it runs only when called.
 */
package app.log

import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's log: each line goes to the console (logcat) and, once a directory is set, to the file
 * "<directory><prefix>_<yyyy-MM-dd>.txt". A throwable is logged as its message and stack lines.
 */
object AppLog {
    private const val DEFAULT_TAG = "AppLog"
    private const val DAY_MS = 24L * 60 * 60 * 1000

    /**
     * The internal constructor leaves the Config that AppLog holds as the only one, so the
     * settings are global.
     */
    class Config internal constructor() {
        /**
         * Volatile because the settings may be changed on one thread while another thread logs.
         */
        @Volatile internal var logOn = true
        @Volatile internal var consoleOn = true
        @Volatile internal var prefix = "log"
        @Volatile internal var dir: String? = null
        @Volatile internal var keepDays = -1

        fun setLogEnabled(enabled: Boolean) = apply { logOn = enabled }

        fun setConsoleEnabled(enabled: Boolean) = apply { consoleOn = enabled }

        fun setFilePrefix(filePrefix: String) = apply { prefix = filePrefix }

        /** The folder of the log files; a path ending in a separator. */
        fun setDirectory(directory: String) = apply { dir = directory }

        /** Log files older than this many days are removed by [AppLog.init]; negative keeps all. */
        fun setRetentionDays(days: Int) = apply { keepDays = days }
    }

    private val config = Config()

    @JvmStatic
    fun getConfig(): Config = config

    /** Removes the log files in the configured directory that are older than the retention days. */
    @JvmStatic
    fun init() {
        val dir = config.dir ?: return
        if (config.keepDays < 0) return
        // Example: keepDays 7 removes files last modified more than 604,800,000 ms ago. keepDays 0
        // removes every matching file modified before now.
        val oldest = System.currentTimeMillis() - config.keepDays * DAY_MS
        // listFiles gives null when the directory is missing or unreadable, and then nothing is
        // deleted.
        File(dir).listFiles()?.forEach { file ->
            if (file.isFile && file.name.startsWith(config.prefix) && file.lastModified() < oldest) {
                file.delete()
            }
        }
    }

    @JvmStatic
    fun log(msg: Any?) = log(Log.DEBUG, DEFAULT_TAG, msg)

    @JvmStatic
    fun info(msg: Any?) = log(msg)

    @JvmStatic
    fun print(msg: Any?) = log(msg)

    @JvmStatic
    fun logError(tag: String?, msg: Any?) = log(Log.ERROR, tag, msg)

    @JvmStatic
    fun log(priority: Int, tag: String?, msg: Any?) {
        if (!config.logOn) return
        val logTag = tag ?: DEFAULT_TAG
        // A null message becomes the single line "null".
        val lines = if (msg is Throwable) {
            listOf(msg.toString()) + StackTraceUtils.getStackTraceLines(msg)
        } else {
            listOf(msg.toString())
        }
        if (config.consoleOn) {
            lines.forEach { Log.println(priority, logTag, it) }
        }
        // The file receives the lines even when the console is off.
        config.dir?.let { writeToFile(it, priority, logTag, lines) }
    }

    /**
     * Synchronized so that the lines of concurrent calls stay together and file appends do not
     * interleave.
     */
    @Synchronized
    private fun writeToFile(dir: String, priority: Int, tag: String, lines: List<String>) {
        val now = Date()
        // The file name and the timestamp come from the same moment, so a line's time always falls
        // on its file's day. Locale.US keeps the digits ASCII.
        val file = File(dir, config.prefix + "_" + SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".txt")
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
        // Example: Log.DEBUG (3) gives 'D' and Log.ERROR (6) gives 'E'. Priorities below 2 clamp
        // to 'V' and those above 7 clamp to 'A', so the first two characters are never read.
        val level = "VVVDIWEA"[priority.coerceIn(2, 7)]
        try {
            file.parentFile?.mkdirs()
            // Opens the file for appending; use closes the writer even if a write fails.
            FileWriter(file, true).use { writer ->
                lines.forEach { writer.write("$time $level/$tag: $it\n") }
            }
        } catch (e: IOException) {
            // Write errors go only to logcat, never to the caller. They bypass log, which would
            // try the file again.
            if (config.consoleOn) Log.e(DEFAULT_TAG, "log file $file: $e")
        }
    }
}
