/*
 * A Timber tree that prefixes each message with the method, file and line of the code that called
 * Timber, then writes it to the Android log. Messages of 4000 characters or more are split at
 * newlines and into chunks of at most 4000 characters.
 */
package app.logging

import android.annotation.SuppressLint
import android.util.Log
import timber.log.Timber

@SuppressLint("LogNotTimber")
class StackTraceTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val logTag = tag ?: "SK"
        // A fresh Throwable captures the current call stack, so the frame offset depends on how
        // many Timber frames sit between here and the caller.
        val stackTrace = Throwable().stackTrace
        // Frame 6 is the caller of the Timber logging method
        val logMessage = if (stackTrace.size > 6) {
            val trace = stackTrace[6]
            val fileName = trace.fileName
            val methodName = trace.methodName
            "[$methodName($fileName:${trace.lineNumber})]--  $message"
        } else {
            // With too few frames, the message is never logged and the exception propagates to the
            // code that called Timber.
            throw IllegalStateException(
                "Synthetic stacktrace didn't have enough elements: are you using proguard?"
            )
        }

        if (logMessage.length < MAX_LOG_LENGTH) {
            // ASSERT priority goes through Log.wtf. Every other priority goes through Log.println.
            if (priority == Log.ASSERT) {
                Log.wtf(logTag, logMessage)
            } else {
                Log.println(priority, logTag, logMessage)
            }
            return
        }

        var i = 0
        val length = logMessage.length
        // Splitting example: a single 9000-character line with no newline is logged as the ranges
        // 0–4000, 4000–8000 and 8000–9000.
        while (i < length) {
            var newline = logMessage.indexOf('\n', startIndex = i)
            newline = if (newline != -1) newline else length
            do {
                val end = minOf(newline, i + MAX_LOG_LENGTH)
                val part = logMessage.substring(i, end)
                if (priority == Log.ASSERT) {
                    Log.wtf(logTag, part)
                } else {
                    Log.println(priority, logTag, part)
                }
                i = end
            } while (i < newline)
            // Skips the newline character itself, so no chunk begins with it.
            i++
        }
    }

    companion object {
        private const val MAX_LOG_LENGTH = 4000
    }
}
