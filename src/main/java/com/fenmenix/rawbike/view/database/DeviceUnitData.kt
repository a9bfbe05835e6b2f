/*
 * Row of device_details: a device's name, a list of lat/lng items stored as JSON, trace and
 * geofence flags, and two map type numbers. The constructor fills everything except id, which Room
 * generates on insert and sets after construction.
 */
package com.fenmenix.rawbike.view.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import java.io.Serializable

@Entity(tableName = "device_details")
class DeviceUnitData : Serializable{

    constructor(deviceId:Int,name:String,list:ArrayList<DeviceLatLngItem>,isTraceUnit:Boolean,isGeoFence:Boolean,mapType:Int,subMapType:Int){

this.deviceId=deviceId
        this.name=name
        this.list=list
        this.isTraceUnit=isTraceUnit
        this.isGeoFence=isGeoFence
        this.mapType=mapType
        this.subMapType=subMapType
    }

    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    @ColumnInfo
    var deviceId: Int = 0


    @ColumnInfo
    var name: String

    /**
     * Stored through DataConverter as one JSON text column.
     */
    @ColumnInfo
    var list: ArrayList<DeviceLatLngItem>

    @ColumnInfo
    var isTraceUnit : Boolean = false

    @ColumnInfo
    var isGeoFence : Boolean = false

    @ColumnInfo
    var mapType:Int=0

    @ColumnInfo
    var subMapType:Int=0




}
