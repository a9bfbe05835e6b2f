/*
 * Hosts the main screen by swapping bottom-bar fragments into one container when the bar icons are
 * tapped. It also asks for location permission at start, fetches a Firebase messaging token and
 * posts it to the server along with the stored access token. onCreate fixes the order of these
 * steps: token request, permission check, click listeners and the first fragment, then one upload
 * attempt. The map and device-list fields act as flags that stop an open tab from being reopened.
 * A short-lived flag makes Back need two presses before the activity finishes.
 */
package com.fenmenix.rawbike.view.activities

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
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

class MainActivity : BaseActivity(), View.OnClickListener, PermissionHelper.OnRequestPermissionsResult {

    var permissionHelper: PermissionHelper? = null
    /**
     * Set to true by the first Back press and cleared two seconds later; a Back press while it is
     * true finishes the activity.
     */
    private var mExit: Boolean = false
    /**
     * Non-null only when the map was last opened through its icon; onClick clears it when another
     * tab is chosen, so the map icon works again.
     */
    private var mapFragment: MapFragment? = null
    private var deviceFragment: DeviceListFragment? = null
    private var geofenceFragment: GeofencesFragment? = null
    /**
     * Filled in later by the completion listener in getFirebaseToken; stays null if that task has
     * not finished or failed.
     */
    private var firebaseToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_main)
        // The token arrives asynchronously, so this call returns before firebaseToken is set.
        getFirebaseToken(this)
        permissionHelper = PermissionHelper(this)
        permissionHelper?.checkAndRequestLocationPermission(this)
        initViews()
        // Sends the token only if firebaseToken is already set at this point; otherwise it does
        // nothing.
        fcmPushTokenApi()
    }


    fun getIntData() {
    }


    private fun initViews() {
        // setting initial map fragment selected
        openFragment(MapFragment())
        setupListeners()
    }

    private fun setupListeners() {
        findViewById<ImageView>(R.id.iv_list).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_alarms).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_geofence).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_settings).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_map).setOnClickListener(this)
        // Looked up as nullable with a safe call, so a layout without this view does not throw
        // here.
        findViewById<ImageView?>(R.id.mImgClose)?.setOnClickListener(this)

    }


    override fun onPermissionsGranted() {

    }

    override fun onPermissionsDenied() {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on so permissionHelper can handle the request it started in onCreate.
        permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * The map replaces the container without a back-stack entry, while every other tab is also
     * added to the back stack.
     */
    private fun openFragment(fragment: Fragment) {
        if (fragment is MapFragment) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        } else {
            supportFragmentManager.beginTransaction().addToBackStack(null).replace(R.id.fragment_container, fragment).commit()
        }
    }

    /**
     * For example, tapping the list icon twice opens one DeviceListFragment, because the second
     * tap finds deviceFragment non-null. Tapping the map icon clears deviceFragment, so the next
     * list tap opens a new one.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_alarms -> {
                deviceFragment = null
                mapFragment = null
                openFragment(AlarmsFragment())
            }
            R.id.iv_list -> {
                mapFragment = null
                if (deviceFragment == null) {
                    deviceFragment = DeviceListFragment()
                    openFragment(deviceFragment!!)
                }

            }
            R.id.iv_map -> {
                deviceFragment = null
                if (mapFragment == null) {
                    mapFragment = MapFragment()
                    openFragment(mapFragment!!)
                }

            }
            R.id.iv_settings -> {
                deviceFragment = null
                mapFragment = null
                openFragment(SettingsFragment())
            }
            R.id.iv_geofence -> {
                deviceFragment = null
                mapFragment = null
                // Reassigned on every tap and never checked, so the geofence tab is rebuilt each
                // time.
                geofenceFragment = GeofencesFragment()
                openFragment(geofenceFragment!!)
            }

        }

    }

    override fun onBackPressed() {
        if (mExit) {
            finish()
        } else {
            pressAgain()
        }

    }

    /**
     * For example, a press at 0 s sets the flag and shows the toast. A second press at 1.5 s
     * finishes the activity, but a press at 2.5 s only starts the cycle again.
     */
    private fun pressAgain() {
        mExit = true
        Toast.makeText(this, "Press again to Exit", Toast.LENGTH_SHORT).show()
        // The no-argument Handler uses the current thread's looper, which here is the main thread.
        Handler().postDelayed({ mExit = false }, 2000)
    }

    private fun setUserLanguage() {
        // Both SharedPrefs values must be stored, because the !! operator throws
        // NullPointerException if either is missing.
        val sendLan = SendLanuage(SharedPrefs.getString("DEVICE_LANGUAGE")!!)
        LoginSignUpWebServices.setLanguage(
            this, SharedPrefs.getString("ACCESS_TOKEN")!!,
            sendLan, setUserLanguage
        )
    }

    /**
     * A successful language update leads straight into the token upload; errors and failures are
     * ignored.
     */
    private val setUserLanguage = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            fcmPushTokenApi()
        }

        override fun onError(error: String) {
        }

        override fun onFailure(throwable: Throwable) {
        }

    }

    fun getSetUserLanguage(): ResponseCallback {
        return setUserLanguage
    }

    fun getFirebaseToken(activity: Context) {
        // Initialises the default Firebase app before FirebaseInstanceId.getInstance() reads it.
        FirebaseApp.initializeApp(activity)
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                override fun onComplete(task: Task<InstanceIdResult>) {
                    // On an unsuccessful task, firebaseToken keeps its old value, so
                    // fcmPushTokenApi skips the upload while it is still null.
                    if (!task.isSuccessful) {
                        return
                    }
                    // Get the FCM Token
                    firebaseToken = task.result!!.token

                }
            })
    }

    private fun fcmPushTokenApi() {
        if (firebaseToken != null) {
            val sendTokenRequest = SendTokenREquest(firebaseToken!!)
            LoginSignUpWebServices.setFcmToken(
                this, SharedPrefs.getString("ACCESS_TOKEN")!!,
                sendTokenRequest, fcmCallback
            )
        }
    }

    /**
     * Hides the shared progress dialog when the token upload errors or fails; success does
     * nothing.
     */
    private val fcmCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()

        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()

        }

    }

    fun getFcmCallback(): ResponseCallback {
        return fcmCallback
    }

}
