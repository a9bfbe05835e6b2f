/*
 * Shows the signed-in account's name and email, opens the screens for editing or deleting the
 * account, toggles the two logout choices, and lets the user download and view receipts. Each
 * resume checks the network and calls getAccountDetails; on success responseCallback fills the
 * text views and then calls getReceiptsData, whose callback refills list. The receipts dialog
 * reads that same list. A tap on a receipt either downloads it at once or stores selectedLink and
 * asks for storage permission, and onPermissionsGranted resumes the download from that stored
 * link. A progress dialog is shown before each request or download and hidden first thing in every
 * callback.
 */
package com.fenmenix.rawbike.view.fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.controller.webservices.SettingWebServices
import com.fenmenix.rawbike.modal.responsemodel.AccountData
import com.fenmenix.rawbike.modal.responsemodel.ReceiptDialogList
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.PermissionHelper
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.activities.receipt_data.DownloadPdfListerner
import com.fenmenix.rawbike.view.activities.startup.LogoutActivity
import com.fenmenix.rawbike.view.adapter.ReceiptsDailogAdapter
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.dialogs.ReceiptViewerDialog
import com.fenmenix.rawbike.view.dialogs.ReceiptsDialog
import com.fenmenix.rawbike.view.fragments.settings.DeleteAccountFragment
import com.fenmenix.rawbike.view.fragments.settings.UpdateSettingsFragment
import com.fenmenix.rawbike.view.service.SavePdfUtil
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * One instance serves as the click listener for every control, the receipt-row callback, the PDF
 * download listener and the permission-result receiver, so all these paths share the fields below.
 */
class AccountSettingsFragment : Fragment(), View.OnClickListener,
    ReceiptsDailogAdapter.OnClickDownloadReceipt, DownloadPdfListerner,
    PermissionHelper.OnRequestPermissionsResult {
    /**
     * Filled by receiptsCallback and handed to ReceiptsDialog when downloads are opened.
     */
    private var list = ArrayList<ReceiptDialogList>()
    private var mTvName: TextView? = null
    private var mTvEmail: TextView? = null
    private var mTvPassword: TextView? = null
    private var mTvChangeName: TextView? = null
    private var mTvChangePass: TextView? = null
    private var mTvChangeEmail: TextView? = null
    private var mllAllDevice: LinearLayout? = null
    private var mllThisDevice: LinearLayout? = null
    private var mRlDeleteAccount: RelativeLayout? = null
    private var mImgAll: ImageView? = null
    private var mImgThis: ImageView? = null
    private var mTvDownloads: TextView? = null
    /**
     * Stays null until responseCallback succeeds, so the name and email editors receive null if
     * opened before the first load finishes.
     */
    private var data: AccountData? = null
    private var selectedIndexForpdf = 0
    /**
     * Set in both branches of onClickDownload so the link survives the permission request until
     * onPermissionsGranted reads it.
     */
    private var selectedLink: String? = null
    private var isAll: Boolean? = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MainActivity2.fragmentTag = "accountfragment"
        initViews(view)
    }

    private fun initViews(view: View) {
        mTvPassword = view.findViewById(R.id.mTvPassword)
        mTvEmail = view.findViewById(R.id.mTvEmail)
        mTvName = view.findViewById(R.id.mTvName)

        mllAllDevice = view.findViewById(R.id.mllAllDevice)
        mllThisDevice = view.findViewById(R.id.mllThisDevice)
        mTvDownloads = view.findViewById(R.id.mTvDownloads)
        mRlDeleteAccount = view.findViewById(R.id.mRlDeleteAccount)
        mTvChangeName = view.findViewById(R.id.mTvChangeName)
        mTvChangePass = view.findViewById(R.id.mTvChangePass)
        mTvChangeEmail = view.findViewById(R.id.mTvChangeEmail)
        mImgAll = view.findViewById(R.id.mImgAll)
        mImgThis = view.findViewById(R.id.mImgThis)
        // setupListeners uses requireView(), which already returns this view inside onViewCreated.
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so account details and receipts are fetched again each time; when
        // offline only the error dialog shows and the fields keep their earlier values.
        if (CommonMethods().isNetworkConnected(activity!!)) {
            getAccountDetails()
        } else {
            ErrorMessageDialog.showDialog(
                activity!!,
                getString(R.string.please_connect_internet)
            )
        }
    }

    private fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.iv_back_as).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_logout).setOnClickListener(this)
        mllAllDevice?.setOnClickListener(this)
        mllThisDevice?.setOnClickListener(this)
        mTvChangeName?.setOnClickListener(this)
        mTvChangePass?.setOnClickListener(this)
        mTvChangeEmail?.setOnClickListener(this)
        mRlDeleteAccount?.setOnClickListener(this)
        mTvDownloads?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        // Branches match the clicked view by equality, which for views is identity, and the first
        // matching branch wins; the back and logout views are looked up again on each click.
        when (v) {
            requireView().findViewById<ImageView>(R.id.iv_back_as) -> {
                requireActivity().supportFragmentManager.popBackStack()
            }

            mRlDeleteAccount -> {
                // Uses add rather than replace, so this fragment's view stays underneath and
                // popping the back stack returns to it.
                val fragment: Fragment = DeleteAccountFragment()
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment).addToBackStack(null).commit()
            }

            mTvDownloads -> {
                // Passes the live list, which is empty until receiptsCallback has succeeded at
                // least once.
                ReceiptsDialog.showDialog(activity!!, list, this)
            }

            requireView().findViewById<TextView>(R.id.tv_logout) -> {
                // Both logout rows are shown or hidden together, decided only by mllAllDevice;
                // when that view is missing the else branch runs and both stay hidden.
                if (mllAllDevice != null && mllAllDevice!!.visibility == View.GONE) {
                    mllAllDevice?.visibility = View.VISIBLE
                    mllThisDevice?.visibility = View.VISIBLE
                } else {
                    mllAllDevice?.visibility = View.GONE
                    mllThisDevice?.visibility = View.GONE
                }
            }

            // Marks the chosen option, starts the logout screen with the logout_all type, then
            // finishAffinity closes this activity and those below it with the same affinity.
            mllAllDevice -> {
                mImgAll?.setImageResource(R.drawable.svg_circle_white)
                mImgThis?.setImageResource(R.drawable.ic_svg_uncheck_blue)
                val intent = Intent(activity!!, LogoutActivity::class.java)
                intent.putExtra("logout_type", "logout_all")
                startActivity(intent)
                activity!!.finishAffinity()
            }

            mllThisDevice -> {
                mImgAll?.setImageResource(R.drawable.ic_svg_uncheck_blue)
                mImgThis?.setImageResource(R.drawable.svg_circle_white)
                val intent = Intent(activity!!, LogoutActivity::class.java)
                intent.putExtra("logout_type", "logout_this")
                startActivity(intent)
                activity!!.finishAffinity()
            }

            mTvChangeEmail -> {
                val fragment = UpdateSettingsFragment()
                val bundle = Bundle()
                bundle.putSerializable("call_from", "email")
                // Hands over the current email so the editor can prefill it; it is null when
                // account details have not loaded.
                bundle.putSerializable("DEVICE_DATA", data?.email)
                fragment.arguments = bundle
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment).addToBackStack(null).commit()
            }

            mTvChangePass -> {
                val fragment = UpdateSettingsFragment()
                val bundle = Bundle()
                bundle.putSerializable("call_from", "password")
                // The password is never loaded, so an empty string stands in for its current
                // value.
                bundle.putSerializable("DEVICE_DATA", "")
                fragment.arguments = bundle
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment).addToBackStack(null).commit()
            }

            mTvChangeName -> {
                val fragment = UpdateSettingsFragment()
                val bundle = Bundle()
                bundle.putSerializable("call_from", "name")
                bundle.putSerializable("DEVICE_DATA", data?.name)
                fragment.arguments = bundle
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment).addToBackStack(null).commit()
            }
        }
    }

    /**
     * The progress dialog opened here is closed by whichever responseCallback method runs; the !!
     * throws a NullPointerException if no access token is stored.
     */
    fun getAccountDetails() {
        ProgressDialog.showDialog(activity!!)
        SettingWebServices.accountSetting(
            activity!!,
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            responseCallback
        )
    }

    fun getReceiptsData() {
        ProgressDialog.showDialog(activity!!)
        SettingWebServices.getReceiptsData(
            activity!!,
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            receiptsCallback
        )
    }

    /**
     * The reply must be a String holding a JSON array of arrays; each object in the first inner
     * array must have name, email, language and permission, or getString throws.
     */
    val responseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            // A reply that lands after the screen is gone has nothing to show or to ask for.
            if (!isAdded) return
            val jsonArray_res = JSONArray(response as String)
            for (i in 0 until jsonArray_res.length()) {
                // The outer loop runs once per element, but only its first pass does any work, and
                // that pass reads index 0.
                val accountArray = jsonArray_res.getJSONArray(0)
                // Account details are read from the first inner array only
                if (i == 0) {
                    for (j in 0 until accountArray.length()) {
                        val account: JSONObject = accountArray[j] as JSONObject

                        // With several objects in the inner array each one overwrites data and the
                        // text views, so the last object is the one shown; for example [[A, B]]
                        // leaves B on screen.
                        data = AccountData(
                            account.getString("name"),
                            account.getString("email"),
                            account.getString("language"),
                            account.getString("permission")
                        )
                        // No password comes back, so a fixed mask is displayed instead.
                        mTvPassword!!.text = "*********"
                        mTvEmail!!.text = data?.email
                        mTvName!!.text = data?.name
                    }
                }
            }
            // Receipts are requested only after account details succeed while the fragment is
            // still added; a failure or error here means no receipts request.
            getReceiptsData()


        }

        // A failure only closes the progress dialog; the user sees no message.
        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            if (!isAdded) return
            ErrorMessageDialog.showDialog(activity!!, error)

        }
    }

    val receiptsCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            val jsonArray_res = JSONArray(response as String)
            // Cleared before refilling, so repeated resumes replace the receipts rather than
            // append duplicates.
            list.clear()
            (0 until jsonArray_res.length()).forEach { j ->
                val receipt = jsonArray_res[j] as JSONObject
                // Each date must contain a "T"; the text before the first "T" is kept as the date,
                // and the next line's index 1 throws when no "T" is present.
                val date = receipt.getString("date").split("T")[0]
                val time = receipt.getString("date").split("T")[1].split(".")[0]
                val type = receipt.getString("type")
                val receiptlink = receipt.getString("receiptlink")
                // Only the date, type and link are kept for each dialog row, in the order the
                // server returned them.
                val receiptDialogList = ReceiptDialogList(date, type, receiptlink)
                list.add(receiptDialogList)
            }
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            if (!isAdded) return
            ErrorMessageDialog.showDialog(activity!!, error)

        }
    }

    /**
     * With permission already granted, the list dialog closes and the download starts with this
     * fragment as listener; otherwise the link is stored and the download waits for
     * onPermissionsGranted.
     */
    override fun onClickDownload(link: String, pos: Int) {
        if (ContextCompat.checkSelfPermission(
                activity!!,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            ReceiptsDialog.hideDialog()
            ProgressDialog.showDialog(activity!!)
            selectedLink = link
            SavePdfUtil.downloadPdf(activity!!, selectedLink!!, this)
        } else {
            selectedLink = link
            PermissionHelper(requireContext()).checkAndRequestStoragePermission(this)
        }
    }

    override fun onDownloadComplete(msg: String, filePath: File) {
        ProgressDialog.hideDialog()
        // The viewer receives the saved file that SavePdfUtil reports back.
        ReceiptViewerDialog.showDialog(activity!!, filePath)
    }

    override fun onDownloadFail(msg: String) {
        ProgressDialog.hideDialog()
        // Avoids stacking a second error dialog when one is already visible.
        if (!ErrorMessageDialog.isDialogShow()) {
            ErrorMessageDialog.showDialog(activity!!, msg)
        }
    }

    /**
     * A denial closes nothing and shows nothing; the receipts dialog stays open, and selectedLink
     * keeps the last tapped link.
     */
    override fun onPermissionsDenied() {

    }

    /**
     * Repeats the granted branch of onClickDownload using the stored link, so onClickDownload must
     * have set selectedLink first or the !! throws.
     */
    override fun onPermissionsGranted() {
        ReceiptsDialog.hideDialog()
        ProgressDialog.showDialog(activity!!)
        SavePdfUtil.downloadPdf(activity!!, selectedLink!!, this)

    }


}
