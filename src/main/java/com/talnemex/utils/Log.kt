/*
 * Routes app log calls to DebugLog and does nothing unless DebugLog.isEnabled() is true. The tag
 * comes from one of three places: an explicit string, the runtime class name of a passed object,
 * or callerTag(), which walks the current thread's stack to the first frame outside this object.
 * Messages passed as lambdas are evaluated only after the enabled check, and only when there is a
 * message or a throwable. buildMessage merges the message with the throwable's class, its text and
 * an optional stack trace. The short aliases such as d, w and e log at the level of whichever
 * method they forward to.
 */
package com.talnemex.utils

object Log {
    /**
     * When false, buildMessage leaves out the stack trace but still includes the throwable's class
     * name and toString().
     */
    private var stackTraceEnabled = true

    /**
     * Joins four parts with newlines: message, throwable class name, throwable text and stack
     * trace. joinToString writes an absent part as the text "null", so a message-only call is
     * followed by three "null" lines.
     */
    private fun buildMessage(throwable: Throwable?, msg: String?) = listOf(
        msg,
        throwable?.javaClass?.name,
        throwable?.toString(),
        throwable?.takeIf { stackTraceEnabled }?.let { android.util.Log.getStackTraceString(it) }
    )
        .joinToString("\n")

    // Builds a tag from the first stack frame, starting at "callerTag", that lies outside this class.
    fun callerTag(): String {
        // Frames are ordered innermost first, so the search starts at this method's own frame and
        // moves outward toward its callers.
        val stackTrace = Thread.currentThread().stackTrace

        // takeLast(size - index) keeps the frames from callerTag onward, and the first of them
        // whose class is not Log gives an offset that is added back to the index. Example:
        // callerTag at 2, logLazy at 3, logMessage at 4 and the caller at 5 give offset 3, so the
        // index is 5. If either search fails the result is null.
        val callerLocation = stackTrace
            .indexOfFirst { it.methodName == "callerTag" }
            .takeIf { it >= 0 }
            ?.let { indexOfCallerTag ->
                stackTrace
                    .takeLast(stackTrace.size - indexOfCallerTag)
                    .indexOfFirst { it.className != Log::class.qualifiedName }
                    .takeIf { it >= 0 }
                    ?.let { callerStackTraceIndex ->
                        indexOfCallerTag + callerStackTraceIndex
                    }
            }
            ?.let { stackTrace.getOrNull(it) }

        // Turns the frame into a list of names, dropping pieces of the class name that are blank
        // or parse as integers, and keeps the list only if it is non-empty. When no frame or no
        // name survives, the result is "UNKNOWN".
        return callerLocation
            ?.let { location ->
                val callerClassList = location.className
                    ?.let { className ->
                        val classNames = className
                            .split(*charArrayOf())
                            .mapNotNullTo(mutableListOf()) { it.split(*charArrayOf()).lastOrNull()?.takeIf { !it.isBlank() && it.toIntOrNull() == null } }
                            .takeIf { it.isNotEmpty() }

                        // With only one name left, the frame's method name is appended so that the
                        // last element can serve as the method part.
                        if (classNames != null && classNames.size == 1) {
                            location.methodName?.takeIf { it.isNotBlank() }?.let {
                                classNames.add(it)
                            }
                        }

                        classNames
                    }

                // All names but the last are joined with '$' as the class part, and the last
                // becomes the method part, so ["Foo", "bar"] becomes "Foo.bar()". A single name
                // with no method lands in the method slot and gives ".Foo()".
                callerClassList
                    ?.let { classNames ->
                        val firstMembers = classNames.subList(0, classNames.lastIndex)
                        val inClassName = firstMembers.joinToString("$")
                        val methodNameElement = classNames.lastOrNull()

                        inClassName to methodNameElement
                    }
            }
            ?.let { (className, methodName) ->
                buildString {
                    append(className)

                    if (methodName != null && methodName.isNotBlank()) {
                        append('.')
                        append(methodName)
                        append("()")
                    }
                }
            }
            ?: "UNKNOWN"
    }

    /**
     * Logs at debug level, tagged with the full name of context's runtime class.
     */
    fun debugFor(context: Any, message: String) {
        val tag = context::class.java.name
        if (DebugLog.isEnabled()) DebugLog.debug(tag, message)
    }

    fun logMessage(message: String) = logLazy(msg = { message })
    fun logThrowable(throwable: Throwable) = logLazy(throwable = throwable)

    /**
     * Logs at error level under a tag from callerTag(). The lambda runs only when logging is
     * enabled and there is something to log, so a costly message is never built while logging is
     * off.
     */
    fun logLazy(
        throwable: Throwable? = null,
        msg: (() -> String)? = null
    ) {
        if (DebugLog.isEnabled() && (throwable != null || msg != null)) {
            // callerTag skips every frame of this class, so calls that arrive through logMessage
            // or logThrowable still get the outside caller's tag.
            val tag = callerTag()
            val fullMessage = buildMessage(throwable, msg?.invoke())
            DebugLog.error(tag, fullMessage)
        }
    }

    fun debug(tag: String, message: String) {
        if (DebugLog.isEnabled()) DebugLog.debug(tag, message)
    }

    fun info(tag: String, message: String) {
        if (DebugLog.isEnabled()) DebugLog.info(tag, message)
    }

    /**
     * Uses the given tag unchanged, whereas warnLazy derives its tag from the stack.
     */
    fun warn(tag: String, message: String) = warnWith(tag, msg = { message })

    fun warnWith(
        tag: String,
        throwable: Throwable? = null,
        msg: (() -> String)? = null
    ) {
        if (DebugLog.isEnabled() && (throwable != null || msg != null)) {
            val fullMessage = buildMessage(throwable, msg?.invoke())
            DebugLog.warn(tag, fullMessage)
        }
    }

    /**
     * Same as warnWith, except that the tag comes from callerTag().
     */
    fun warnLazy(
        throwable: Throwable? = null,
        msg: (() -> String)? = null
    ) {
        if (DebugLog.isEnabled() && (throwable != null || msg != null)) {
            val tag = callerTag()
            val fullMessage = buildMessage(throwable, msg?.invoke())
            DebugLog.warn(tag, fullMessage)
        }
    }

    fun errorFor(context: Any, throwable: Throwable) {
        errorWith(context, throwable)
    }

    /**
     * The tag is always the full runtime class name of context, so passing a String gives the tag
     * java.lang.String. tagOf, by contrast, uses a String as the tag itself.
     */
    fun errorWith(
        context: Any,
        throwable: Throwable? = null,
        msg: (() -> String)? = null
    ) {
        errorWithTagLazy(
            tag = context::class.java.name,
            msg = msg,
            throwable = throwable
        )
    }

    fun errorWithTag(
        tag: String,
        throwable: Throwable
    ) = errorWithTagLazy(tag, throwable)

    fun errorWithTagLazy(
        tag: String,
        throwable: Throwable? = null,
        msg: (() -> String)? = null
    ) {
        if (DebugLog.isEnabled() && (throwable != null || msg != null)) {
            val fullMessage = buildMessage(throwable, msg?.invoke())
            DebugLog.error(tag, fullMessage)
        }
    }

    /**
     * A String source is used as the tag itself; any other object gives the full name of its
     * runtime class.
     */
    private fun tagOf(source: Any): String = source as? String ?: source::class.java.name

    fun isEnabled(): Boolean = DebugLog.isEnabled()

    /**
     * v has no verbose level of its own and logs at debug. i(throwable) and e(throwable) both go
     * through logThrowable and log at error level.
     */
    fun d(source: Any, message: String) = debug(tagOf(source), message)
    fun v(source: Any, message: String) = debug(tagOf(source), message)
    fun i(source: Any, message: String) = info(tagOf(source), message)
    fun i(throwable: Throwable) = logThrowable(throwable)
    fun w(throwable: Throwable) = warnLazy(throwable = throwable)
    fun e(throwable: Throwable) = logThrowable(throwable)
    fun e(source: Any, throwable: Throwable) = errorWith(source, throwable)
    fun error(message: String) = logMessage(message)
    fun error(source: Any, throwable: Throwable) = errorWith(source, throwable)
    /**
     * Evaluates msg only after the enabled check and tags it with callerTag().
     */
    fun d(msg: () -> String) {
        if (DebugLog.isEnabled()) DebugLog.debug(callerTag(), msg())
    }
    fun w(throwable: Throwable?, msg: () -> String) = warnLazy(throwable, msg)
    fun e(throwable: Throwable?, msg: () -> String) = logLazy(throwable, msg)
}
