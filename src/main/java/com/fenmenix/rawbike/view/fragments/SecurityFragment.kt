/*
 * Shows the account's login history as a list: rows stored in SharedPrefs appear first, then a
 * server request through SettingWebServices.securityDevices replaces them. Both paths fill the
 * shared list field, and setupRecycler hands it to a new LoggedDevicesListAdapter.
 * Swipe-to-refresh repeats the request when a network is present. One button asks the server to
 * remove the history, and another starts LogoutActivity and closes this task's screens. Each
 * request shows ProgressDialog, and every branch of its callback hides it first.
 */
package com.fenmenix.rawbike.view.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.controller.webservices.SettingWebServices
import com.fenmenix.rawbike.modal.responsemodel.SecurityResponseModel
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.activities.startup.LogoutActivity
import com.fenmenix.rawbike.view.adapter.LoggedDevicesListAdapter
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.fragments.base.BaseFragment

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

class SecurityFragment : BaseFragment(), View.OnClickListener {

    /**
     * Rows given to the adapter. getDbHistory replaces it with the stored copy, and
     * responseCallback.onSuccess clears and refills it in place.
     */
    private var list: ArrayList<SecurityResponseModel> = arrayListOf()
    private var mSwipwRefresh: SwipeRefreshLayout? = null
    private var mImgGreyBg: ImageView? = null
    override fun getLayoutID(): Int {
        return R.layout.fragment_security
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MainActivity2.fragmentTag = "securityfragment"
        initViews(view)
        // The stored rows are shown before the request runs, so the screen is not empty while
        // waiting. Unlike a refresh, this first request does not check for a network.
        getDbHistory()
        getLoginHistory()
    }

    fun getDbHistory() {
        // Only a non-empty stored copy is shown. Otherwise the list and empty-state views keep
        // their layout defaults until the response arrives.
        if (SharedPrefs.getLoginHistoryData() != null && SharedPrefs.getLoginHistoryData().size > 0) {
            list = SharedPrefs.getLoginHistoryData()
            setupRecycler()
        }
    }

    private fun initViews(itemView: View) {
        mSwipwRefresh = itemView.findViewById(R.id.mSwipeLayout)
        mImgGreyBg = itemView.findViewById(R.id.mImgGreyBg)
        val commonMethods = CommonMethods()
        commonMethods.isDarkTheme(requireActivity())
        setupListeners()
    }

    private fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.iv_back_security).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_clear_history).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_log_out_all).setOnClickListener(this)
        // The refresh spinner is stopped at once because ProgressDialog shows progress during the
        // request. Without a network, only the dialog is shown and the current rows stay.
        mSwipwRefresh!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (mSwipwRefresh?.isRefreshing!!) {
                    mSwipwRefresh!!.isRefreshing = false
                }
                if (CommonMethods().isNetworkConnected(requireActivity())) {
                    getLoginHistory()
                } else {
                    ErrorMessageDialog.showDialog(
                        requireActivity(), "Please Connect Internet"
                    )
                }

            }
        })
    }

    private fun setupRecycler() {
        requireView().findViewById<TextView>(R.id.tv_no_devices).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_logged_in_devices).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rv_logged_in_devices).adapter =
            LoggedDevicesListAdapter(list)
    }

    /**
     * The clicked view is matched by looking each button up again by id and comparing it with v.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<ImageView>(R.id.iv_back_security) -> {
                requireActivity().supportFragmentManager.popBackStack()
            }

            requireView().findViewById<TextView>(R.id.tv_clear_history) -> {
                removeLoginHistory()
            }

            requireView().findViewById<TextView>(R.id.tv_log_out_all) -> {
                startActivity(
                    Intent(requireActivity(), LogoutActivity::class.java).putExtra(
                        "logout_type", "logout_all"
                    )
                )
                // Runs after startActivity so LogoutActivity is already launched. finishAffinity
                // then finishes this activity and those below it in the task, so Back cannot
                // return to them.
                requireActivity().finishAffinity()
            }
        }
    }

    fun getLoginHistory() {
        ProgressDialog.showDialog(requireActivity())
        // The token is read with !!, so a missing ACCESS_TOKEN throws before any request is sent.
        SettingWebServices.securityDevices(
            requireActivity(), SharedPrefs.getString("ACCESS_TOKEN")!!, responseCallback
        )
    }

    /**
     * Expects the response to be a JSON array string. Each element needs client_model,
     * operating_system, date_time and country_city, or getString throws. date_time is split on
     * "T": the part before becomes the date field, and the part after, cut at the first ".",
     * becomes the time. For example "xTy.z" gives "x" and "y". A date_time without "T" throws
     * IndexOutOfBoundsException.
     */
    private val responseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            val jsonArray = JSONArray(response as String)
            list.clear()
            if (jsonArray.length() > 0) {
                for (i in 0 until jsonArray.length()) {
                    jsonArray.get(i) as JSONObject
                    val securityResponse = SecurityResponseModel(
                        jsonArray.getJSONObject(i).getString("client_model"),
                        jsonArray.getJSONObject(i).getString("operating_system"),
                        jsonArray.getJSONObject(i).getString("date_time")
                            .split("T")[0], jsonArray.getJSONObject(i).getString("date_time")
                            .split("T")[1].split(".")[0], jsonArray.getJSONObject(i)
                            .getString("country_city")
                    )
                    list.add(securityResponse)
                }
                // An empty array takes the else branch and never reaches this write. The older
                // stored copy then stays and is shown again by getDbHistory on the next start.
                if (list.size > 0) {
                    SharedPrefs.saveLoginHistoryData(list)
                }
                setupRecycler()
            } else {
                requireView().findViewById<TextView>(R.id.tv_no_devices).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_logged_in_devices).visibility =
                    View.GONE
            }
        }

        // A failure only switches to the empty state and shows no message. onError below also
        // shows the server's error text.
        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
            requireView().findViewById<TextView>(R.id.tv_no_devices).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_logged_in_devices).visibility =
                View.GONE
        }


        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(
                requireActivity(), error
            )
            requireView().findViewById<TextView>(R.id.tv_no_devices).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_logged_in_devices).visibility =
                View.GONE
        }

    }

    /**
     * Returns the same instance that getLoginHistory passes to the request.
     */
    fun getResponseCallback(): ResponseCallback {
        return responseCallback
    }

    /**
     * Unlike getLoginHistory, this does not check for a network first. The result goes to
     * responseCallbackRemove.
     */
    fun removeLoginHistory() {
        ProgressDialog.showDialog(requireActivity())
        SettingWebServices.removeLoginHistory(
            requireActivity(),
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            responseCallbackRemove
        )
    }

    private val responseCallbackRemove = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            // The spinner is stopped here as well, in case a refresh started it before this
            // response arrived.
            if (mSwipwRefresh?.isRefreshing!!) {
                mSwipwRefresh!!.isRefreshing = false
            }
            val jsonObject = JSONObject(response as String)
            // Throws JSONException when "Successful" is missing or not a boolean, and the views
            // below are then left as they were. A refused removal is told and leaves them too.
            if (!jsonObject.getBoolean("Successful")) {
                ErrorMessageDialog.showDialog(requireActivity(), jsonObject.optString("message", getString(R.string.something_went_wrong)))
                return
            }
            // A successful removal only switches to the empty-state view.
            requireView().findViewById<TextView>(R.id.tv_no_devices).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_logged_in_devices).visibility =
                View.GONE
        }


        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
            responseViews(throwable.message.toString())
        }


        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            responseViews(error)
        }

    }

    /**
     * Returns the same instance that removeLoginHistory passes to the request.
     */
    fun getResponseCallbackRemove(): ResponseCallback {
        return responseCallbackRemove
    }

    /**
     * Shared by both failure paths of the removal request. It stops the spinner, shows msg and
     * switches to the empty state, so a failed removal hides the rows too.
     */
    fun responseViews(msg: String) {
        if (mSwipwRefresh?.isRefreshing!!) {
            mSwipwRefresh!!.isRefreshing = false
        }
        ErrorMessageDialog.showDialog(
            requireActivity(), msg
        )

        requireView().findViewById<TextView>(R.id.tv_no_devices).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rv_logged_in_devices).visibility = View.GONE
    }
}
