package com.fenmenix.rawbike.view.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import java.io.Serializable

/**
 * One stored point of a device's trace. Lists of these are kept as JSON in DeviceUnitData.list
 * through DataConverter; the table of its own is filled by insertListData.
 */
@Entity(tableName = "device_latlng")
class DeviceLatLngItem : Serializable {

    constructor(deviceId: Int, latitude: Double, longitude: Double) {
        this.deviceId = deviceId
        this.latitude = latitude
        this.longitude = longitude
    }

    /**
     * Left at 0 so Room assigns the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    @ColumnInfo
    var deviceId: Int = 0

    @ColumnInfo
    var latitude: Double = 0.0

    @ColumnInfo
    var longitude: Double = 0.0
}
