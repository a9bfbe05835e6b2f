// Stand-in for Google Maps' MarkerOptions: the builder of a marker (position, title, icon, draggable).
package com.google.android.gms.maps.model

class MarkerOptions {
    private var mPosition: LatLng? = null
    private var mTitle: String? = null
    private var mIcon: BitmapDescriptor? = null
    private var mDraggable = false

    fun position(latLng: LatLng): MarkerOptions = apply { mPosition = latLng }
    fun title(title: String?): MarkerOptions = apply { mTitle = title }
    fun icon(icon: BitmapDescriptor?): MarkerOptions = apply { mIcon = icon }
    fun draggable(draggable: Boolean): MarkerOptions = apply { mDraggable = draggable }

    fun getPosition(): LatLng? = mPosition
    fun getTitle(): String? = mTitle
    fun getIcon(): BitmapDescriptor? = mIcon
    fun isDraggable(): Boolean = mDraggable
}
