/*
 * Opens the camera as a QR scanner once CAMERA permission is held, and returns the scanned text to
 * the caller under the "imei" extra. The scanner view is created only in proceedAfterPermission.
 * That method is reached from an existing grant, a grant in the permission dialog, or a grant made
 * on the system settings page. onResume and onPause start and stop the camera only once that view
 * exists. Both a scan and Back finish with RESULT_OK, and Back sends an empty "imei".
 */
package com.fenmenix.rawbike.view.activities.startup

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.google.zxing.Result
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.utils.AppConstant
import com.fenmenix.rawbike.utils.SharedPrefs

import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScanQrCodeActivity : BaseActivity(), ZXingScannerView.ResultHandler {
    private var mScannerView: ZXingScannerView? = null
    private var contentFrame: ViewGroup? = null
    private var sentToSettings: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qr_code)
        initUI()
        CameraPermission()
        setTextView()

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Callers cannot tell Back from a scan by the result code; instead they get an empty
        // "imei" string.
        var intent = Intent()
        intent.putExtra("imei", "")
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun setTextView() {
        // contentFrame is assigned only in proceedAfterPermission, so this block runs only when
        // permission was already granted during onCreate. post delays reading the height until the
        // frame has been laid out, since before layout it is 0.
        contentFrame?.post {
            val height = contentFrame!!.height
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Places the hint at about 69% of the frame height: a 1450 px frame gives 1450 / 1.45
            // = 1000 px of top margin.
            params.topMargin = (height.toDouble() / 1.45).toInt()
            findViewById<RelativeLayout>(R.id.rlHint).layoutParams = params
            findViewById<RelativeLayout>(R.id.rlHint).gravity = Gravity.CENTER
        }
    }

    override fun onResume() {
        super.onResume()
        // Register ourselves as a handler for scan results.
        mScannerView?.apply {
            setResultHandler(this@ScanQrCodeActivity)
            setAspectTolerance(0.2f)
            // Start camera
            startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera whenever the screen leaves the foreground; onResume starts it again.
        mScannerView?.stopCamera()

    }

    private fun initUI() {
        findViewById<RelativeLayout>(R.id.backIconScanQr).setOnClickListener {
            onBackPressed()
        }
    }

    override fun handleResult(rawResult: Result?) {
        // For ZXing, Result.toString returns the decoded text, so the whole QR content is passed
        // back as "imei" without any format check; a null result gives the string "null".
        Log.d("rawResult", rawResult.toString())

        var intent = Intent()
        intent.putExtra("imei", rawResult.toString())
        setResult(RESULT_OK, intent)
        finish()

    }

    private fun CameraPermission() {
        if (ActivityCompat.checkSelfPermission(
                this,
                android.Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // There are three paths when permission is missing. If the system says a rationale is
            // due, explain and then request. If the stored "camera" flag equals "1", send the user
            // to the app's settings page. Otherwise, request directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    android.Manifest.permission.CAMERA
                )
            ) {
                val alertBuilder =
                    AlertDialog.Builder(this)
                alertBuilder.setMessage(getString(R.string.home_startup_scanqrcode_pleaseagree))
                alertBuilder.setPositiveButton(
                    "Grant"
                ) { dialog, which ->
                    dialog.cancel()
                    ActivityCompat.requestPermissions(
                        this@ScanQrCodeActivity,
                        arrayOf(android.Manifest.permission.CAMERA),
                        AppConstant.CAMERA_PERMISSION_CONSTANT
                    )
                }
                alertBuilder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
                    dialog.cancel()
                }
                alertBuilder.show()
            } else if (SharedPrefs.getString("camera") != null && SharedPrefs.getString(
                    "camera"
                ).equals("1")
            ) {
                // In this branch the grant is left to the app details page in Settings, and the
                // outcome is checked in onActivityResult under REQUEST_PERMISSION_SETTING.
                val alertBuilder =
                    AlertDialog.Builder(this)
                alertBuilder.setMessage(getString(R.string.home_startup_scanqrcode_needcameraaccess))
                alertBuilder.setPositiveButton(
                    "Grant"
                ) { dialog, which ->
                    dialog.cancel()
                    sentToSettings = true
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    )
                    val uri: Uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivityForResult(
                        intent,
                        AppConstant.REQUEST_PERMISSION_SETTING
                    )
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.home_startup_scanqrcode_gotopermission), Toast.LENGTH_LONG
                    ).show()
                }
                alertBuilder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
                    dialog.cancel()
                }
                alertBuilder.show()
            } else { //just request the permission
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(android.Manifest.permission.CAMERA),
                    AppConstant.CAMERA_PERMISSION_CONSTANT
                )
            }
            // Written on every missing-permission path, before the user answers any dialog, so the
            // settings branch is taken only if "1" has been stored since the last run of this
            // method.
            SharedPrefs.save("camera", "0")

        } else {
            proceedAfterPermission()
        }
    }

    private fun proceedAfterPermission() {
        contentFrame = findViewById<ViewGroup>(R.id.content_frame)
        // Creating the view here, not in onCreate, means no scanner exists until permission is
        // held, and onResume only starts a view that exists.
        mScannerView = ZXingScannerView(this)
        // Programmatically initialize the scanner view
        contentFrame!!.addView(mScannerView) // Add the scanner view to the content frame

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == AppConstant.CAMERA_PERMISSION_CONSTANT) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //user has allowed this permission
                proceedAfterPermission()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    android.Manifest.permission.CAMERA
                )
            ) { // user has not allowed this permission
                // A denial for which a rationale is due shows the explanation again. A denial
                // without one falls through, so nothing more happens and no scanner is shown.
                val alertBuilder =
                    AlertDialog.Builder(this)
                alertBuilder.setMessage(getString(R.string.home_startup_scanqrcode_needcameraaccess))
                alertBuilder.setPositiveButton(
                    "Grant"
                ) { dialog, which ->
                    dialog.cancel()
                    ActivityCompat.requestPermissions(
                        this@ScanQrCodeActivity,
                        arrayOf(android.Manifest.permission.CAMERA),
                        AppConstant.CAMERA_PERMISSION_CONSTANT
                    )
                }
                alertBuilder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
                    dialog.cancel()
                }
                alertBuilder.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code from Settings is ignored; only the permission state held now decides
        // whether the scanner is created.
        if (requestCode == AppConstant.REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) { //user has allowed this permission
                proceedAfterPermission()
            }
        }
    }
}
