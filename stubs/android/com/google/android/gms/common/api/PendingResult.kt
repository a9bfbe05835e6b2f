// Stand-in for Play services' PendingResult (play-services-base): a result handed to its callback on
// the main looper. Status and ResultCallback are the real ones from play-services-basement.
package com.google.android.gms.common.api

import android.os.Handler
import android.os.Looper

class PendingResult<R : Result>(private val result: R) {
    fun setResultCallback(callback: ResultCallback<R>) {
        Handler(Looper.getMainLooper()).post { callback.onResult(result) }
    }
}
