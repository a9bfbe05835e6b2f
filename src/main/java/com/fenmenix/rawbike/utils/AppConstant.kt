/*
 * Holds compile-time constants shared across the app. Most are string keys whose value equals the
 * constant's name or a lower-case form of it, and a few are integer codes. Because every member is
 * a const val, each read is inlined at compile time, so changing a value means rebuilding all code
 * that uses it. Every string value differs from every other, so two keys never clash in one bundle
 * or store.
 */
package com.fenmenix.rawbike.utils

object AppConstant {

    const val APP_NAME = "APP_NAME"
    const val DEVICE_DATA = "DEVICE_DATA"
    const val ALARM_EVENT_DATA = "ALARM_EVENT_DATA"
    /**
     * This is an Int, not a string key, and the name gives its unit as meters; its value 100 also
     * equals CAMERA_PERMISSION_CONSTANT.
     */
    const val GEOFENCE_RADIUS_IN_METERS = 100
    const val DEVICE_ID = "DEVICE_ID"
    const val DATE_TYPE = "DATE_TYPE"
    const val DATE_DATA = "DATE_DATA"
    const val GEO_NAME = "geo_name"
    const val GEO_ID = "geo_id"
    const val GEO_DATA = "geo_data"
    const val VIEW_MORE_INFO = "VIEW_MORE_INFO"
    const val GEOFENCE_ID = "geofence_id"
    const val SHOW_GEOFENCE = "SHOW_GEOFENCE"
    const val HISTORY = "HISTORY"
    const val SHOW_DEVICE_NAME = "SHOW_DEVICE_NAME"
    const val THEME_CHANGE = "THEME_CHANGE"

    /**
     * The value is only the key name under which a token is kept, not a token itself.
     */
    const val ACCESS_TOKEN = "ACCESS_TOKEN"
    const val MAP_TYPE_GEOFENCE = "MAP_TYPE_GEOFENCE"
    const val MAP_TYPE_REGULAR_GEOFENCE = "MAP_TYPE_REGULAR_GEOFENCE"
    const val MAP_TYPE_GEOFENCE_NEW = "MAP_TYPE_GEOFENCE_NEW"
    const val MAP_TYPE_REGULAR_GEOFENCE_NEW = "MAP_TYPE_REGULAR_GEOFENCE_NEW"
    const val MAP_TYPE_REGULAR = "MAP_TYPE_REGULAR"
    const val USER_NAME = "USER_NAME"
    const val SPECIFIC_DEVICE = "specific_device"
    const val LIST = "LIST"
    const val START_DATE = "START_DATE"
    const val TIME_DATA = "TIME_DATA"
    const val END_DATE = "END_DATE"
    const val START_TIME = "START_TIME"
    const val END_TIME = "END_TIME"
    const val FILE_PATH = "FILE_PATH"
    const val MAP_TYPE = "MAP_TYPE"

    /**
     * REQUEST_PERMISSION_SETTING, CAMERA_PERMISSION_CONSTANT, REQUEST_SCANNER and the two codes at
     * the end are 101, 100, 111, 1001 and 1201, all different, so a result handler can tell them
     * apart by value alone.
     */
    const val REQUEST_PERMISSION_SETTING = 101
    const val IS_USER_LOGIN = "IS_USER_LOGIN"
    const val LOCATION_PERIOD = "LOCATION_PERIOD"
    const val FIREBASE_TOKEN = "FIREBASE_TOKEN"
    const val CAMERA_PERMISSION_CONSTANT = 100
    const val REQUEST_SCANNER = 111
    const val FROM_UPDATE_PASSWORD = "from_update"
    const val FROM_LOGIN = "from_login"
    const val APP_DAY_MODE = "app_day_mode"
    const val USER_EMAIL = "USER_EMAIL"
    /**
     * The value is spelled with a capital first letter, matching the standard HTTP header name
     * rather than the upper-case style of its neighbours.
     */
    const val AUTHORIZATION = "Authorization"
    const val LOGOUT_TYPE = "logout_type"
    /**
     * The three logout values share the "logout_" prefix but are distinct, so a check against
     * LOGOUT_TYPE can pick exactly one case.
     */
    const val LOGOUT_ALL = "logout_all"
    const val LOGOUT_THIS = "logout_this"
    const val LOGOUT_EXPIRE = "logout_expire"
    const val TRACE_UNIT = "TRACE_UNIT"
    const val USER_PASSWORD = "USER_PASSWORD"
    const val DEVICE_SPEED = "DEVICE_SPEED"
    const val ALL_DEVICE = "All_Devices"
    const val DEVICE_NAME = "DEVICE_NAME"
    const val DEVICE_LANGUAGE = "DEVICE_LANGUAGE"
    const val ACCOUNT_DELETE = "account_delete"

    const val REQUEST_TERMS_COMDITION = 1001
    const val IS_AGREE_TERMS_REQUEST = 1201
    const val CALL_FROM = "call_from"

}
