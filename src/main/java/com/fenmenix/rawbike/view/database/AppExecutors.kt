/*
 * Holds three shared executors: one thread for disk work, a pool of three for network work, and
 * one that posts to the main thread. The first read of instance creates them under a lock, and
 * later reads return the same set.
 */
package com.fenmenix.rawbike.view.database

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AppExecutors private constructor(private val diskIO: Executor, private val networkIO: Executor, private val mainThread: Executor) {

    fun diskIO(): Executor {
        return diskIO
    }

    fun mainThread(): Executor {
        return mainThread
    }
    fun networkIO(): Executor {
        return networkIO
    }

    /**
     * Each command is queued on the main looper and runs later, never inline, even when execute is
     * called from the main thread.
     */
    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }

    companion object {

        private val LOCK = Any()
        private var sInstance: AppExecutors? = null

        val instance: AppExecutors?
            get() {
                if (sInstance == null) {
                    synchronized(LOCK) {
                        if (sInstance == null) {
                            // A single thread runs disk tasks one after another, in submit order.
                            val diskIO = Executors.newSingleThreadExecutor()
                            val networkIO:Executor=Executors.newFixedThreadPool(3)
                            val mainThread = MainThreadExecutor()
                            sInstance = AppExecutors(diskIO, networkIO, mainThread)
                        }
                    }
                }
                return sInstance
            }
    }
}
