/*
 * Hosts the main screen, where a bottom bar of image buttons swaps fragments in one container and
 * the map is shown first. onCreate starts an asynchronous messaging-token request, asks for
 * location permission, wires the views and click listeners, then sends the stored language and any
 * available push token to the web services. The companion's fragmentTag records the last tab
 * opened, and together with the fragment manager's tag lookup it decides whether a tap reopens a
 * tab. Leaving the screen takes two back presses within two seconds.
 */
package com.fenmenix.rawbike.view.activities

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.LoginSignUpWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.SendLanuage
import com.fenmenix.rawbike.modal.requestmodel.SendTokenREquest
import com.fenmenix.rawbike.utils.PermissionHelper
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.startup.BaseActivity
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.fragments.bottom_bar.AlarmsFragment
import com.fenmenix.rawbike.view.fragments.bottom_bar.DeviceListFragment
import com.fenmenix.rawbike.view.fragments.bottom_bar.GeofencesFragment
import com.fenmenix.rawbike.view.fragments.bottom_bar.MapFragment
import com.fenmenix.rawbike.view.fragments.bottom_bar.SettingsFragment

class MainActivity2 : BaseActivity(), View.OnClickListener, PermissionHelper.OnRequestPermissionsResult {
    /**
     * Set true by pressAgain and reset to false by a delayed post 2000 ms later. While it is true,
     * a back press finishes the activity.
     */
    private var mExit: Boolean = false

    private var mapFragment: MapFragment? = null
    var mRlBottomBar: RelativeLayout? = null

    private var geofenceFragment: GeofencesFragment? = null
    private var deviceFragment: DeviceListFragment? = null
    
    var ivSettings: ImageView? = null
    var ivGeofence: ImageView? = null
    var ivAlarms: ImageView? = null
    var ivList: ImageView? = null
    
    private var isChildFragment: Boolean = false

    var permissionHelper: PermissionHelper?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_main)

        //Setting up Firebase Token
        getFirebaseToken(this)

        // The activity is passed both to build the helper and in the request call, and it
        // implements the helper's result interface.
        permissionHelper = PermissionHelper(this@MainActivity2)
        permissionHelper?.checkAndRequestLocationPermission(this)
        
        // Must run before any click arrives, because onClick dereferences the icon fields with !!.
        initViews()

        setUserLanguage()
        // The token request is asynchronous and may not have finished yet. In that case nothing is
        // sent here, and the token's listener sends it once it arrives.
        fcmPushTokenApi()
    }
    
    private fun initViews() {
        ivList = findViewById(R.id.iv_list)
        ivAlarms = findViewById(R.id.iv_alarms)
        ivGeofence = findViewById(R.id.iv_geofence)
        ivSettings = findViewById(R.id.iv_settings)
        mRlBottomBar = findViewById(R.id.mRlBottomBar)
        // The first map is opened without touching fragmentTag, which is still "" at this point. A
        // later map tap therefore finds "mapfragment" with a differing tag, gets true from
        // checkFragmentInVisibility, and builds a fresh map.
        openFragment(MapFragment(), "mapfragment")
        setupListeners()
    }
    
    private fun setupListeners() {
        // The views are looked up again instead of using the fields. iv_map has no field and only
        // gets a listener. onClick has no branch for mImgClose, so a tap on it matches nothing in
        // the when.
        findViewById<ImageView>(R.id.iv_list).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_alarms).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_geofence).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_settings).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_map).setOnClickListener(this)
        findViewById<ImageView>(R.id.mImgClose)?.setOnClickListener(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Lets the base class handle the result first, then passes the same arrays to the helper.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Delegate the result to the helper
        permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * Both permission callbacks are empty, so granting or denying location changes nothing in this
     * activity.
     */
    override fun onPermissionsGranted() {
    }

    override fun onPermissionsDenied() {
    }

    /**
     * Only the map is swapped in without a back stack entry. Every other tab's replace is recorded
     * with addToBackStack(null).
     */
    private fun openFragment(fragment: Fragment, tag: String) {
        if(fragment is MapFragment) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .commit()
        } else{
            supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.fragment_container, fragment, tag)
                .commit()
        }
    }
    /**
     * Returns true when the tab should be opened. That happens when no fragment carries the tag,
     * when the last opened tab differs, or when the tagged fragment is not visible. Example: on
     * the devices tab, tapping devices again finds the fragment with an equal tag, and it is
     * visible, so the method returns false and nothing happens. Tapping the map from there
     * compares "devicefragment" with "mapfragment" and returns true.
     */
    private fun checkFragmentInVisibility(tag: String): Boolean{
        val fragm  = supportFragmentManager.findFragmentByTag(tag)
        Log.d("fragmentTag", fragmentTag)
        if(fragm != null){
            if (fragmentTag != tag){
                Log.d("fragmentTag", "true")
                return true
            }
            Log.d("fragmentTagg", fragm.isVisible.toString())
            return !(fragm.isVisible)
        } else return true
    }

    /**
     * Each branch sets fragmentTag before opening its fragment. It shows bottom_sheetm only for
     * the map, and it gives the chosen tab its black icon while resetting the other three. The map
     * branch resets all four icons because the map button has no icon field.
     */
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.iv_list -> {
                if (checkFragmentInVisibility("devicefragment")) {
                    fragmentTag = "devicefragment"
                    deviceFragment = DeviceListFragment()
                    // The safe call skips hiding if no view with this id is found.
                    findViewById<LinearLayout>(R.id.bottom_sheetm)?.setVisibility(View.GONE)

                    openFragment(deviceFragment!!, "devicefragment")
                    // The !! calls depend on initViews having filled the icon fields.
                    ivList!!.setImageResource(R.drawable.nav_list_black)
                    ivAlarms!!.setImageResource(R.drawable.nav_notification)
                    ivGeofence!!.setImageResource(R.drawable.nav_location)
                    ivSettings!!.setImageResource(R.drawable.nav_settings)
                }
            }
            R.id.iv_alarms -> {
                if (checkFragmentInVisibility("alarmfragment")) {
                    fragmentTag = "alarmfragment"
                    findViewById<LinearLayout>(R.id.bottom_sheetm)?.setVisibility(View.GONE)

                    openFragment(AlarmsFragment(), "alarmfragment")
                    ivList!!.setImageResource(R.drawable.nav_list)
                    ivAlarms!!.setImageResource(R.drawable.nav_notification_black)
                    ivGeofence!!.setImageResource(R.drawable.nav_location)
                    ivSettings!!.setImageResource(R.drawable.nav_settings)
                }
            }

            R.id.iv_map -> {
                if (checkFragmentInVisibility("mapfragment")) {
                    fragmentTag = "mapfragment"
                    // A new MapFragment is created on every accepted tap, so any earlier map
                    // instance is replaced, not reused.
                    mapFragment = MapFragment()
                    findViewById<LinearLayout>(R.id.bottom_sheetm)?.setVisibility(View.VISIBLE)

                    openFragment(mapFragment!!, "mapfragment")

                    ivList!!.setImageResource(R.drawable.nav_list)
                    ivAlarms!!.setImageResource(R.drawable.nav_notification)
                    ivGeofence!!.setImageResource(R.drawable.nav_location)
                    ivSettings!!.setImageResource(R.drawable.nav_settings)
                }
                }
            R.id.iv_geofence -> {
                if (checkFragmentInVisibility("geofragment")) {
                    fragmentTag = "geofragment"
                    geofenceFragment = GeofencesFragment()
                    findViewById<LinearLayout>(R.id.bottom_sheetm)?.setVisibility(View.GONE)


                    openFragment(geofenceFragment!!, "geofragment")
                    ivList!!.setImageResource(R.drawable.nav_list)
                    ivAlarms!!.setImageResource(R.drawable.nav_notification)
                    ivGeofence!!.setImageResource(R.drawable.nav_location_black)
                    ivSettings!!.setImageResource(R.drawable.nav_settings)
                }
            }
            R.id.iv_settings -> {
                if (checkFragmentInVisibility("settingfragment")) {
                    fragmentTag = "settingfragment"

                    findViewById<LinearLayout>(R.id.bottom_sheetm)?.setVisibility(View.GONE)
                    openFragment(SettingsFragment(), "settingfragment")
                    ivList!!.setImageResource(R.drawable.nav_list)
                    ivAlarms!!.setImageResource(R.drawable.nav_notification)
                    ivGeofence!!.setImageResource(R.drawable.nav_location)
                    ivSettings!!.setImageResource(R.drawable.nav_settings_black)
                }

            }



        }
    }



    /**
     * This handler never calls the base implementation, so back does not pop the fragment back
     * stack here. It only arms the exit or finishes the activity.
     */
    override fun onBackPressed() {
        when {
            mExit ->{
                finish()
            }
            else ->{
                pressAgain()
            }
        }

    }
    private fun pressAgain() {
        mExit = true
        Toast.makeText(this, "Press again to Exit", Toast.LENGTH_SHORT).show()
        // Handler() binds to the current thread's looper. Example: a press at 0 ms arms the exit
        // and a press at 1500 ms finishes. A press at 2500 ms instead finds mExit reset and arms
        // it again.
        Handler().postDelayed({
            mExit = false
        }, 2000)


    }

    /**
     * This property has the same name as the method below. All three outcomes of the language
     * request are ignored.
     */
    val setUserLanguage: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
        }

        override fun onError(error: String) {
        }

        override fun onFailure(throwable: Throwable) {
        }
    }
    /**
     * Reads DEVICE_LANGUAGE and ACCESS_TOKEN from SharedPrefs. Either value being null throws at
     * !! before the request is made.
     */
    private fun setUserLanguage() {
        val language = SharedPrefs.getString("DEVICE_LANGUAGE")!!
        val sengLan = SendLanuage(language)

        LoginSignUpWebServices.setLanguage(
            this, SharedPrefs.getString("ACCESS_TOKEN")!!, sengLan, setUserLanguage
        )
    }

    /**
     * Stays null until the instance-ID listener succeeds, and fcmPushTokenApi sends nothing while
     * it is null.
     */
    private var firebaseToken: String? = null







    /**
     * Initializes Firebase with the given context before fetching the instance. The ID result
     * comes back later in the listener, not as a return value.
     */
    fun getFirebaseToken(activity: Context) {
        FirebaseApp.initializeApp(activity)


        val firebaseInstanceId: FirebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                if (!task.isSuccessful) {
                    return
                }
                // Only a successful result sets and sends the token. On failure it stays null and
                // no token is sent.
                firebaseToken = task.result!!.token
                fcmPushTokenApi()
            }
        })
    }

    /**
     * Hides the progress dialog on error or failure. A successful send does nothing.
     */
    val fcmCallback: ResponseCallback = object : ResponseCallback {

        override fun onSuccess(response: Any) {
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }
    }

    /**
     * A null token short-circuits both lets, so no request is built. Each call made with a token
     * sends one request, using the stored ACCESS_TOKEN, which throws at !! if it is missing.
     */
    private fun fcmPushTokenApi() {
        firebaseToken?.let { SendTokenREquest(it) }?.let {
            LoginSignUpWebServices.setFcmToken(
                this, SharedPrefs.getString("ACCESS_TOKEN")!!,
                it, fcmCallback
            )
        }
    }
    companion object {
        /**
         * Being in the companion, the value is shared by all instances and outlives a recreated
         * activity within the same process. It starts as "", which matches no tab tag.
         */
        var fragmentTag =""
    }

}
