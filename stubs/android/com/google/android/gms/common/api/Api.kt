// Stand-in for Play services' Api: names an API a GoogleApiClient is built with.
package com.google.android.gms.common.api

class Api(val name: String) {
    override fun toString() = name
}
