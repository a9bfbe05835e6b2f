/*
 * Shows the account's devices in a list. The list is drawn first from the copy cached in
 * SharedPrefs and then replaced by the server's reply from MapWebServices.getDevices. That reply
 * holds two JSON arrays, devices with a position and devices without, which are parsed into
 * positionDevices, cached again and followed by a subscription check. A row click can store the
 * device in the Room database and open its options screen, open its location, or start a delete.
 * Deletion runs in order: a confirmation dialog, onDeletDEviceClick, the server call, then
 * responseCallbackk removes the row at selectedPosition, so that index is state shared across
 * these steps.
 */
package com.fenmenix.rawbike.view.fragments.bottom_bar

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.DeviceWebServices
import com.fenmenix.rawbike.controller.webservices.MapWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.controller.webservices.SettingWebServices
import com.fenmenix.rawbike.modal.requestmodel.DeviceIdRequestModel
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.utils.StringDateComparator
import com.fenmenix.rawbike.view.activities.home.MyMotorCycleActivity
import com.fenmenix.rawbike.view.adapter.DevicesAdapter
import com.fenmenix.rawbike.view.database.AppDatabase
import com.fenmenix.rawbike.view.database.DeviceLatLngItem
import com.fenmenix.rawbike.view.database.DeviceUnitData
import com.fenmenix.rawbike.view.dialogs.DeleteConfirmation
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.FailedConnection
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.dialogs.onDeleteDevice
import com.fenmenix.rawbike.view.fragments.SpecificDeviceOptionsFragment
import com.fenmenix.rawbike.view.fragments.base.BaseFragment
import com.fenmenix.rawbike.view.fragments.editdevices.AddMyDevicesFragment
import org.json.JSONArray
import org.json.JSONObject

/**
 * The fragment serves as the adapter's row-click listener and as the delete-confirmation dialog's
 * callback.
 */
class DeviceListFragment : BaseFragment(), DevicesAdapter.OnDeviceClickListener, onDeleteDevice {
    private var mSwipwRefresh: SwipeRefreshLayout? = null
    private var mllNoDevice: LinearLayout? = null
    private var mImgAddDevice: ImageView? = null
    private var mProgressList: CardView? = null
    private var db: AppDatabase? = null
    /**
     * Index of the row last chosen for options, menu or delete. It stays -1 until a row is
     * clicked, and the delete path reads it only after the server replies.
     */
    private var selectedPosition = -1
    private var icon: ImageView? = null
    var isPostioned = false
    /**
     * Starts true and is rewritten by each subscription reply; false makes the no-data-plan dialog
     * appear.
     */
    private var isSubscriptionActive = true
    /**
     * The list shown by the adapter. It is filled from the SharedPrefs cache, then cleared and
     * refilled by each device reply, and shrunk by a successful delete.
     */
    private var positionDevices = ArrayList<GetPositionArrayData>()


    override fun getLayoutID(): Int
        = R.layout.fragment_device_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The database is opened before any row can be clicked, since onDeviceClick skips storing
        // the device when db is null.
        db = AppDatabase.getInstance(requireActivity())
        // initViews must run before getDbDevices, because setupRecycler dereferences mSwipwRefresh
        // with !! and would throw if the cached list were drawn before the views were found.
        initViews(view)
        getDbDevices()
        // The network fetch runs after the cached list is drawn, and its reply replaces that list.
        getDeviceData()
        changeColor(view)
    }

    /**
     * Paints the view with id icon white when the layout has one; otherwise nothing happens.
     */
    fun changeColor(itemView: View) {
        icon = itemView.findViewById<ImageView>(R.id.icon)
        if (icon != null) {
            icon!!.background = ColorDrawable(Color.parseColor("#ffffff"))
        }
    }

    /**
     * Draws the cached device list at once, so rows appear before the network reply. An empty or
     * absent cache leaves the list, and the swipe-to-refresh listener, unset until the first
     * successful reply.
     */
    fun getDbDevices() {
        if (SharedPrefs.getDeviceData() != null && SharedPrefs.getDeviceData().size > 0) {
            positionDevices = SharedPrefs.getDeviceData()
            setupRecycler()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initViews(v: View) {
        mImgAddDevice = v.findViewById<ImageView>(R.id.mImgAddDevice)
        mllNoDevice = v.findViewById<LinearLayout>(R.id.mllNoDevice)
        mSwipwRefresh = v.findViewById<SwipeRefreshLayout>(R.id.mSwipeLayout)
        mProgressList = v.findViewById<CardView>(R.id.mProgressList)

        // The empty-list message stays hidden until a failed or erroneous reply shows it.
        if (mllNoDevice != null) {
            mllNoDevice!!.visibility = View.GONE
        }

        // The add button puts AddMyDevicesFragment on top of this screen with a back-stack entry,
        // so back returns here.
        if (mImgAddDevice != null) {
            mImgAddDevice!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .add(
                            R.id.fragment_container, AddMyDevicesFragment()
                        ).addToBackStack(null).commit()
                }
            })
        }
    }

    /**
     * Builds a new DevicesAdapter over positionDevices on every call and reattaches the swipe
     * listener. The listener therefore exists only after a non-empty cache or a successful reply.
     */
    private fun setupRecycler() {
        if (requireView().findViewById<RecyclerView>(R.id.rv_devices) != null) {
            requireView().findViewById<RecyclerView>(R.id.rv_devices).setLayoutManager(LinearLayoutManager(requireActivity()))
            requireView().findViewById<RecyclerView>(R.id.rv_devices).setAdapter(DevicesAdapter( requireActivity(),listener,positionDevices))
            mSwipwRefresh!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // The spinner is stopped right away rather than when the reply arrives.
                    // Without a network only an error dialog is shown, and the current rows are
                    // kept.
                    if (mSwipwRefresh?.isRefreshing!!) {
                        mSwipwRefresh!!.setRefreshing(false)
                    }
                    if (CommonMethods().isNetworkConnected(requireActivity())) {
                        getDeviceData()
                    } else {
                        ErrorMessageDialog.showDialog(requireActivity(), getString(R.string.please_connect_internet))
                    }
                }
            })
        }
    }

    /**
     * The adapter gets this fragment as its listener, so its row events arrive in the click
     * overrides below.
     */
    private var listener: DevicesAdapter.OnDeviceClickListener = this

    /**
     * Makes sure a DeviceUnitData row exists for the clicked device before opening its options. A
     * row is inserted with the device's id, name and current coordinates as its only
     * DeviceLatLngItem when the table is empty or holds no row with that id. An existing row is
     * left unchanged.
     */
    override fun onDeviceClick(position: Int) {
        if (db != null) {
            val latLngItems: ArrayList<DeviceLatLngItem> = ArrayList()
            val storedDevices: List<DeviceUnitData>? = db!!.deviceDao().loadAllDevicesUnitData()
            // An empty table skips the per-id lookup; both branches insert the same record.
            if (storedDevices?.size!! == 0) {
                latLngItems.add(
                    DeviceLatLngItem(
                        positionDevices[position].id,
                        positionDevices[position].latitude, positionDevices[position].longitude
                    )
                )
                db!!.deviceDao().insertDevicesData(
                    DeviceUnitData(
                        positionDevices[position].id,
                        positionDevices[position].name, latLngItems, false, false, 1, 1
                    )
                )
            } else {
                if (db!!.deviceDao().loadDeviceById(positionDevices[position].id) == null) {
                    latLngItems.add(
                        DeviceLatLngItem(
                            positionDevices[position].id,
                            positionDevices[position].latitude, positionDevices[position].longitude
                        )
                    )
                    db!!.deviceDao().insertDevicesData(
                        DeviceUnitData(
                            positionDevices[position].id,
                            positionDevices[position].name, latLngItems, false, false, 1, 1
                        )
                    )
                }
            }
        }
        selectedPosition = position
        val fragment = SpecificDeviceOptionsFragment()
        val extras = Bundle()
        // The options screen reads the device from the "DEVICE_DATA" argument. It is added over
        // the container with a back-stack entry, so this list stays beneath it.
        extras.putSerializable("DEVICE_DATA", positionDevices[position])
        fragment.arguments = extras
        requireActivity().supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, fragment).addToBackStack(null)
            .commit()
    }

    /**
     * Only shows the confirmation. The position is stored for onDeletDEviceClick, which the dialog
     * calls once the user confirms.
     */
    override fun onDeleteClick(position: Int) {
        DeleteConfirmation.showDialog(requireActivity(), "delete_device", this@DeviceListFragment)
        selectedPosition = position
    }

    /**
     * Only devices flagged as positioned open the map activity in its "view_current" mode; the
     * others get an error dialog.
     */
    override fun onLocationClick(position: Int) {
        if (positionDevices[position].isPostioned) {
            val intent =
                Intent(requireActivity(), MyMotorCycleActivity::class.java)
            intent.putExtra("call_from", "view_current")
            intent.putExtra("VIEW_MORE_INFO", positionDevices[position])
            startActivity(intent)
        } else {
            ErrorMessageDialog.showDialog(
                requireActivity(),
                getString(R.string.your_device_has_no_position_cant_show_location)
            )
        }
    }

    /**
     * Opens the same options screen as a row click, but without touching the database. The
     * fragment is tagged "specificframent" so it can be found by tag.
     */
    override fun onMenu(position: Int) {
        selectedPosition = position
        val fragment = SpecificDeviceOptionsFragment()
        val extras = Bundle()
        extras.putSerializable("DEVICE_DATA", positionDevices[position])
        fragment.arguments = extras
        requireActivity().supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, fragment,"specificframent").addToBackStack(null)
            .commit()
    }

    /**
     * Requires ACCESS_TOKEN in SharedPrefs, since a missing token throws at the !!. The reply
     * arrives in responseCallback.
     */
    private fun getDeviceData() {
        MapWebServices.getDevices(requireActivity(), SharedPrefs.getString("ACCESS_TOKEN")!!, responseCallback)
    }

    /**
     * Handles the device-list reply. Success, failure and error all end by hiding the progress
     * dialog and the refresh spinner through onResponseComes.
     */
    val responseCallback : ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            // A reply may come after the list was replaced (tabs, or the pops after a delete).
            if (!isAdded) return
            if (mllNoDevice != null) {
                mllNoDevice!!.visibility = View.GONE
            }
            onResponseComes()
            // The list is cleared in place before parsing, so its old contents are replaced rather
            // than appended to.
            positionDevices.clear()
            val jsonArray = JSONArray(response as String)
            // Index 0 of the reply holds devices with a position and index 1 devices without. Both
            // inner arrays are read on every pass, so a reply with fewer than two arrays throws
            // here.
            for (i in 0 until jsonArray.length()) {
                val devicesWithPosition = jsonArray.getJSONArray(0)
                val devicesWithoutPosition = jsonArray.getJSONArray(1)
                if (i == 0) {
                    if (devicesWithPosition.length() > 0) {
                        for (k in 0 until devicesWithPosition.length()) {
                            val o = devicesWithPosition[k] as JSONObject
                            // The server stamp is split at "T" and at the first "." to give the
                            // date, a space, and the time without its fractional part.
                            val dateTime = o.getString("lastupdate").split("T")[0] + " " + o.getString("lastupdate").split("T")[1].split(".")[0]
                            val devicedata = GetPositionArrayData(
                                o.getInt("id"), o.getString("name"),
                                o.getString("uniqueid"), o.getString("description"),
                                o.getString("attributes"), "",
                                o.getString("category"),
                                dateTime, o.getDouble("latitude"),
                                o.getDouble("longitude"),
                                o.getInt("speed"),
                                o.getString("positionsattributes"), o.getString("model"),
                                o.getString("currentpowersavingmode"),
                                o.getString("newpowersavingmode"), o.getString("status"),
                                o.getInt("speedLimit"),
                                true, false, false, "", true, false, false,
                                if (o.has("currentpowerswich")) o.getString("currentpowerswich") else ""
                            )
                            positionDevices.add(devicedata)
                        }
                    }
                } else {
                    // When this branch runs, only positioned devices are in the list. They are
                    // sorted by StringDateComparator and then reversed, and the unpositioned
                    // devices are appended after them in server order.
                    positionDevices.sortWith(StringDateComparator())
                    positionDevices.reverse()
                    if (devicesWithoutPosition.length() > 0) {
                        for (l in 0 until devicesWithoutPosition.length()) {
                            val o = devicesWithoutPosition[l] as JSONObject
                            var lastUpdateTime = ""
                            var lastUpdateDate = ""
                            var charging = false
                            var ignition = false
                            // A JSON null comes back from getString as the text "null". Such a
                            // device keeps both parts empty, so its stamp is a single space.
                            if (o.getString("lastupdate") != null && !o.getString("lastupdate").equals("null")) {
                                lastUpdateDate = o.getString("lastupdate").split("T")[0]
                                lastUpdateTime = o.getString("lastupdate").split("T")[1].split(".")[0]
                            }
                            // isNull guards the optional charge and ignition fields, which default
                            // to false.
                            if (!o.isNull("charge")) {
                                charging = o.getBoolean("charge")
                            }
                            if (!o.isNull("ignition")) {
                                ignition = o.getBoolean("ignition")
                            }
                            val dateTimeStamp = "$lastUpdateDate $lastUpdateTime"
                            // Unpositioned devices get zero coordinates and zero speed. In both
                            // arrays, a missing currentpowerswich becomes an empty string.
                            val devicedata = GetPositionArrayData(
                                o.getInt("id"), o.getString("name"),
                                o.getString("uniqueid"), o.getString("description"),
                                o.getString("attributes"), "", o.getString("category"),
                                dateTimeStamp, 0.0, 0.0, 0, "",
                                o.getString("model"),
                                o.getString("currentpowersavingmode"), "",
                                o.getString("status"),
                                o.getInt("speedLimit"), true,
                                ignition,
                                charging, o.getString("neverconnect"), false, false, false,
                                if (o.has("currentpowerswich")) o.getString("currentpowerswich") else ""
                            )
                            positionDevices.add(devicedata)
                        }
                    }
                }
            }
            // The cache is overwritten only with a non-empty list. An empty reply clears the
            // screen but leaves the previous cached devices for the next launch.
            if (positionDevices.size > 0) {
                SharedPrefs.saveDeviceData(positionDevices)
            }
            // The subscription check is started on each successful reply, before the list is
            // redrawn.
            getSubscriptionList()
            setupRecycler()
        }

        // A failed request shows the empty-list message but keeps whatever rows are already
        // displayed, since positionDevices is not cleared here.
        override fun onFailure(throwable: Throwable) {
            if (mllNoDevice != null) {
                mllNoDevice!!.visibility = View.VISIBLE
            }
            onResponseComes()
        }

        override fun onError(error: String) {
            if (!isAdded) return
            if (mllNoDevice != null) {
                mllNoDevice!!.visibility = View.VISIBLE
            }
            ErrorMessageDialog.showDialog(requireActivity(), error)
            onResponseComes()
        }
    }
    /**
     * Handles the delete reply started by removeDevice. Every outcome hides the progress dialog
     * shown there, even when the fragment is no longer added.
     */
    val responseCallbackk : ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            // A reply may come after the list was replaced; the new list fetches its own devices.
            if (!isAdded) return
            // Removes the row at the index stored by onDeleteClick only when that index is below
            // the list size. It then redraws through the existing adapter instead of building a
            // new one.
            if (positionDevices.size > selectedPosition) {
                // Code to handle out index exception
                positionDevices.removeAt(selectedPosition)
            }
            if ((requireView().findViewById<View>(R.id.rv_devices) as RecyclerView)
                    .adapter != null
            ) {
                (requireView().findViewById<View>(R.id.rv_devices) as RecyclerView)
                    .adapter!!.notifyDataSetChanged()
            }
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            if (!isAdded) return
            ErrorMessageDialog.showDialog(requireActivity(), error)
        }
    }

    /**
     * Called by every outcome of the device fetch to hide the shared progress dialog and stop the
     * swipe spinner.
     */
    fun onResponseComes() {
        ProgressDialog.hideDialog()
        if (mSwipwRefresh?.isRefreshing!!) {
            mSwipwRefresh!!.setRefreshing(false)
        }
    }

    /**
     * Shows the progress dialog before the request; responseCallbackk hides it on every outcome.
     */
    private fun removeDevice(deviceId: Int) {
        ProgressDialog.showDialog(requireActivity())
        DeviceWebServices.removeDevice(
            requireActivity(),
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            DeviceIdRequestModel(deviceId), responseCallbackk
        )
    }

    /**
     * Fetches the subscription list. Its replies go to responseCallbacksubs and only decide
     * whether a warning dialog is shown.
     */
    fun getSubscriptionList() {
        SettingWebServices.subscriptionDetails(
            requireActivity(), SharedPrefs.getString("ACCESS_TOKEN")!!, responseCallbacksubs
        )
    }
    /**
     * Walks every entry of the reply, reading "active" when present and otherwise "simstatus". A
     * value of 0 sets the flag false and any other value sets it true. Each entry overwrites
     * isSubscriptionActive, so only the last one decides: entries with active 0 then active 1 give
     * true and no dialog. An empty array leaves the previous value.
     */
    val responseCallbacksubs : ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            if (!isAdded) return
            var jsonArray = JSONArray(response as String)
            var iIndex = 0
            while (iIndex< jsonArray!!.length()) {
                var jsonObject = jsonArray.get(iIndex) as JSONObject
                if(jsonObject.has("active")){
                    if (jsonObject.getInt("active") == 0) {
                        isSubscriptionActive = false
                    } else {
                        isSubscriptionActive = true
                    }
                }else{
                    if (jsonObject.getInt("simstatus") == 0) {
                        isSubscriptionActive = false
                    } else {
                        isSubscriptionActive = true
                    }
                }
                iIndex++
            }

            if(!isSubscriptionActive){
                FailedConnection.showDialog(requireActivity(),getString(R.string.no_device_with_data_plan),getString(R.string.no_data_plan))
            }
        }

        // Network failures of the subscription check are ignored without any message.
        override fun onFailure(throwable: Throwable) {
        }

        override fun onError(error: String) {
            if (!isAdded) return
            ErrorMessageDialog.showDialog(requireActivity(), error.toString())
        }
    }

    /**
     * Called by the confirmation dialog. It hides the dialog and deletes the device at the stored
     * row; that row leaves the list only after the server replies.
     */
    override fun onDeletDEviceClick(type: String) {
        DeleteConfirmation.hideDialog()
        removeDevice(positionDevices[selectedPosition].id)
    }
}
