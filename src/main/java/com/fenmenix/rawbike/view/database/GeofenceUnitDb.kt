/*
 * Row of device_geofence holding a name and two map type numbers for a geoId; the DAO finds and
 * updates rows by geoId, while id is generated on insert.
 */
package com.fenmenix.rawbike.view.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import java.io.Serializable

@Entity(tableName = "device_geofence")
class GeofenceUnitDb: Serializable {

    constructor(geoId:Int,name:String,mapType:Int,subMapType:Int){
        this.geoId=geoId
        this.name=name
        this.mapType=mapType
        this.subMapType=subMapType
    }


    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    @ColumnInfo
    var geoId: Int = 0

    @ColumnInfo
    var name: String

    @ColumnInfo
    var mapType: Int = 0

    @ColumnInfo
    var subMapType: Int = 0
}
