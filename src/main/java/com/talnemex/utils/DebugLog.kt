/*
 * Every public method funnels into write, which does nothing while enabled is false and otherwise
 * turns the source into a tag and the arguments into one message for logcat. The many names differ
 * only in priority: VERBOSE, DEBUG, INFO, WARN or ERROR. logWithSource alone builds its tag from
 * the call stack.
 */
package com.talnemex.utils

/**
 * The app's debug log: writes to logcat while enabled. The tag is a String or any object (its
 * class name is used); the remaining arguments are joined into the message.
 */
object DebugLog {
    /**
     * Tags longer than this are cut to their first 80 characters.
     */
    private const val MAX_TAG = 80

    /**
     * Both isEnabled and isDebugEnabled return this flag, so turning it off silences every method.
     */
    @JvmStatic
    var enabled: Boolean = true

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun isDebugEnabled(): Boolean = enabled

    /**
     * Example: null gives "DebugLog", "Player" stays "Player", a Class gives its name, and any
     * other object gives its runtime class name.
     */
    private fun tagOf(source: Any?): String = when (source) {
        null -> "DebugLog"
        is String -> source
        is Class<*> -> source.name
        else -> source.javaClass.name
    }.take(MAX_TAG)

    /**
     * Throwables become their full stack trace and null becomes "null". Example: d(this, "console
     * command", "play") logs "console command play".
     */
    private fun messageOf(args: Array<out Any?>): String =
        args.joinToString(" ") { if (it is Throwable) android.util.Log.getStackTraceString(it) else it.toString() }

    private fun write(priority: Int, source: Any?, args: Array<out Any?>) {
        // While disabled, neither the tag nor the message is built, so the cost of formatting is
        // skipped.
        if (enabled) android.util.Log.println(priority, tagOf(source), messageOf(args))
    }

    @JvmStatic fun v(source: Any?, vararg args: Any?) = write(android.util.Log.VERBOSE, source, args)
    @JvmStatic fun verbose(source: Any?, vararg args: Any?) = write(android.util.Log.VERBOSE, source, args)
    @JvmStatic fun d(source: Any?, vararg args: Any?) = write(android.util.Log.DEBUG, source, args)
    @JvmStatic fun debug(source: Any?, vararg args: Any?) = write(android.util.Log.DEBUG, source, args)
    @JvmStatic fun logDebug(source: Any?, vararg args: Any?) = write(android.util.Log.DEBUG, source, args)
    @JvmStatic fun debugValues(source: Any?, vararg args: Any?) = write(android.util.Log.DEBUG, source, args)
    @JvmStatic fun log(source: Any?, vararg args: Any?) = write(android.util.Log.DEBUG, source, args)
    @JvmStatic fun logMessage(source: Any?, vararg args: Any?) = write(android.util.Log.DEBUG, source, args)
    @JvmStatic fun logEvent(source: Any?, vararg args: Any?) = write(android.util.Log.DEBUG, source, args)
    @JvmStatic fun logWebEvent(source: Any?, vararg args: Any?) = write(android.util.Log.DEBUG, source, args)
    @JvmStatic fun trace(source: Any?, vararg args: Any?) = write(android.util.Log.VERBOSE, source, args)
    @JvmStatic fun traceDetails(source: Any?, vararg args: Any?) = write(android.util.Log.VERBOSE, source, args)
    @JvmStatic fun i(source: Any?, vararg args: Any?) = write(android.util.Log.INFO, source, args)
    @JvmStatic fun info(source: Any?, vararg args: Any?) = write(android.util.Log.INFO, source, args)
    @JvmStatic fun w(source: Any?, vararg args: Any?) = write(android.util.Log.WARN, source, args)
    @JvmStatic fun warn(source: Any?, vararg args: Any?) = write(android.util.Log.WARN, source, args)
    @JvmStatic fun e(source: Any?, vararg args: Any?) = write(android.util.Log.ERROR, source, args)
    @JvmStatic fun error(source: Any?, vararg args: Any?) = write(android.util.Log.ERROR, source, args)

    /** The tag is the caller's class and method, read from the stack. */
    @JvmStatic
    fun logWithSource(source: Any?, vararg args: Any?) {
        // Skips frames up to the first DebugLog frame, then takes the first one that belongs
        // neither to DebugLog nor to Thread, which is the caller.
        val frame = Thread.currentThread().stackTrace.dropWhile { it.className != DebugLog::class.java.name }.firstOrNull {
            it.className != DebugLog::class.java.name && it.className != Thread::class.java.name
        }
        // The tag looks like "com.example.Foo.bar()", cut to 80 characters. If no such frame is
        // found, the given source is used as the tag instead.
        write(android.util.Log.DEBUG, frame?.let { "${it.className}.${it.methodName}()" } ?: source, args)
    }

    @JvmStatic fun logError(source: Any?, vararg args: Any?) = write(android.util.Log.ERROR, source, args)
    /**
     * With a null source, the tag falls back to "DebugLog".
     */
    @JvmStatic fun logError(message: String?) = write(android.util.Log.ERROR, null, arrayOf(message))
    @JvmStatic fun logErrorWithTag(tag: String, throwable: Throwable?) = write(android.util.Log.ERROR, tag, arrayOf(throwable))
    @JvmStatic fun logException(source: Any?, throwable: Throwable?) = write(android.util.Log.ERROR, source, arrayOf(throwable))
    @JvmStatic fun logException(throwable: Throwable?) = write(android.util.Log.ERROR, null, arrayOf(throwable))
    @JvmStatic fun logExceptionWithTag(tag: String, throwable: Throwable?) = write(android.util.Log.ERROR, tag, arrayOf(throwable))
}
