// Stand-in for Google Maps' SupportMapFragment: a fragment with a plain FrameLayout as the map
// view; getMapAsync hands the fragment's GoogleMap to the callback on the main looper once the
// view exists (as the real fragment does, never during the call itself).
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

open class SupportMapFragment : Fragment() {
    /** The map of the current view; null before the view is made and after it is destroyed. */
    var map: GoogleMap? = null
        private set
    private val waiting = ArrayList<OnMapReadyCallback>()
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = FrameLayout(inflater.context)
        map = GoogleMap(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deliver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        map = null
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        waiting.add(callback)
        if (map != null) deliver()
    }

    private fun deliver() {
        handler.post {
            val ready = map ?: return@post
            val callbacks = ArrayList(waiting)
            waiting.clear()
            callbacks.forEach { it.onMapReady(ready) }
        }
    }
}
