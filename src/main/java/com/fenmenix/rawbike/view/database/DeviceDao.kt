/*
 * Declares Room queries for the device_details and device_geofence tables, which Room implements
 * from the annotations. Rows are picked by deviceId or geoId rather than by the generated id,
 * except where a whole entity is passed to @Delete, which matches on id.
 */
package com.fenmenix.rawbike.view.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DeviceDao {


    @Query("SELECT * FROM device_details")
    fun loadAllDevicesUnitData(): List<DeviceUnitData>

    @Query("SELECT * FROM device_geofence")
    fun loadAllGeofenceData(): List<GeofenceUnitDb>

    /**
     * deviceId is not a key, so when several rows match, one of them is returned.
     */
    @Query("SELECT * FROM device_details WHERE deviceId = :id")
    fun loadDeviceById(id: Int): DeviceUnitData

    /**
     * Only rows with isTraceUnit stored as 1 match. deviceId is not unique, so with several
     * matches the first row is returned; with none, null.
     */
    @Query("SELECT * FROM device_details WHERE deviceId = :id AND isTraceUnit = 1")
    fun checkTraceUnit(id: Int): DeviceUnitData?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGeofence(geofence: GeofenceUnitDb)

    @Delete
    fun deleteListLatLng(device: DeviceUnitData)

    /**
     * A new entity's id is 0, which Room treats as unset, so it gets a fresh row; REPLACE only
     * overwrites when id matches an existing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDevicesData(device: DeviceUnitData)


    /**
     * Every row with this deviceId gets the list, written as JSON by DataConverter; null sets the
     * column to NULL.
     */
    @Query("UPDATE device_details SET list =:listData WHERE deviceId =:id")
    fun updateLatLngList(id: Int,listData:ArrayList<DeviceLatLngItem>?)

    @Query("UPDATE device_geofence SET mapType =:value WHERE geoId =:id")
    fun updateGeofenceMapType(id: Int,value:Int)

    @Query("UPDATE device_geofence SET subMapType =:value WHERE geoId =:id")
    fun updateGeofenceSubType(id: Int,value:Int)

    @Query("UPDATE device_details SET mapType =:value WHERE deviceId =:id")
    fun updateDeviceMapType(id: Int,value:Int)

    @Query("UPDATE device_details SET subMapType =:value WHERE deviceId =:id")
    fun updateDeviceSubType(id: Int,value:Int)
    @Query("UPDATE device_details SET isGeoFence =:value WHERE deviceId =:id")
    fun updateGeofeneDevice(id: Int, value:Boolean)

    @Query("UPDATE device_details SET isTraceUnit =:value WHERE deviceId =:id")
    fun updateTraceDevice(id: Int, value:Boolean)

    @Query("SELECT * FROM device_geofence WHERE geoId = :id")
    fun loadGeofenceById(id: Int): GeofenceUnitDb

    /**
     * Removes every device_details row with this deviceId.
     */
    @Query("DELETE FROM device_details where deviceId =:id")
    fun deleteList(id: Int)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertListData(items: List<DeviceLatLngItem>)

    @Delete
    fun delete(device: DeviceUnitData)

    @Query("DELETE FROM device_details")
    fun deleteAll()
}
