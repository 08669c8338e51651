/*
 * A single instance, installed by init, sits in front of the default uncaught-exception handler.
 * Each uncaught exception is first written to a time-stamped file under filesDir/crash and then
 * passed on to the handler that was there before.
 */
package com.alvinex.overseasdk

import android.app.Application
import android.util.Log
import com.alvinex.overseasdk.constants.LOG_TAG
import java.io.File

/**
 * Writes an uncaught exception to a log file in the app's files (crash/), then hands it on to the handler
 * that was there before.
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {
    private var previousHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Set by init. If a crash comes before init, the lateinit read throws inside the try, so the
     * crash is only logged.
     */
    private lateinit var app: Application

    fun init(app: Application) {
        this.app = app
        val current = Thread.getDefaultUncaughtExceptionHandler()
        // The identity check stops a second init from recording this handler as its own previous
        // one, which would make uncaughtException call itself forever.
        if (current !== this) {
            previousHandler = current
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }

    override fun uncaughtException(thread: Thread, e: Throwable) {
        try {
            val dir = File(app.filesDir, "crash")
            dir.mkdirs()
            File(dir, "crash_${System.currentTimeMillis()}.log")
                    .writeText("${OverseaSdk.getTime()} thread ${thread.name}\n${Log.getStackTraceString(e)}")
        } catch (io: Exception) {
            Log.e(LOG_TAG, "crash log not written", io)
        }
        // Runs even when writing failed; with no earlier handler the exception ends here.
        previousHandler?.uncaughtException(thread, e)
    }

    companion object {
        private val instance = CrashHandler()

        @JvmStatic
        fun getInstance() = instance
    }
}
