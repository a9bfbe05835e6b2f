// Stand-in for Firebase's FirebaseApp: the app-wide Firebase instance, made by initializeApp.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private var default: FirebaseApp? = null

        @JvmStatic
        @Synchronized
        fun initializeApp(context: Context): FirebaseApp? {
            val app = context.applicationContext ?: context
            // One app per process; a new Application (as in each Robolectric test) gets a new one.
            return default?.takeIf { it.applicationContext === app } ?: FirebaseApp(app).also { default = it }
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseApp =
            default ?: throw IllegalStateException("Default FirebaseApp is not initialized; call FirebaseApp.initializeApp(Context) first.")
    }
}
