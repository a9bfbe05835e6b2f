/*
 * Keeps the latest constructed application object in a static field, so code with no Context can
 * reach it.
 */
package com.fenmenix.rawbike.utils

import androidx.multidex.MultiDexApplication

class MyApplication : MultiDexApplication() {
    init {
        instance_ = this
    }

    override fun onCreate() {
        super.onCreate()
    }

    companion object {
        private var instance_: MyApplication? = null

        val instance: MyApplication?
            get() = instance_
    }
}
