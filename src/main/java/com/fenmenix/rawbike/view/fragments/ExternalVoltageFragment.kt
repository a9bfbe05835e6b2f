/*
 * Lets the user pick an external voltage level for one device and sends it to the server once the
 * user confirms. onCreateView reads the device from the arguments, fills a fixed list of levels
 * and gives it to the adapter, with this fragment as the tap listener. A tapped row index goes
 * into selectedPOs, and a confirmation dialog opens. Its OK handler calls updateExternalRange,
 * which shows a progress dialog and sends the device id with the chosen entry. responseCallback
 * then closes the progress dialog on every outcome.
 */
package com.fenmenix.rawbike.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.DeviceWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.ExternalVoltageList
import com.fenmenix.rawbike.modal.requestmodel.ExternalVoltageRange
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.adapter.ExternalVoltageAdapter
import com.fenmenix.rawbike.view.dialogs.ConfirmationAlertDialog
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.OnConfirmClick
import com.fenmenix.rawbike.view.dialogs.ProgressDialog

import java.util.ArrayList

class ExternalVoltageFragment : Fragment(),ExternalVoltageAdapter.OnExternalVoltage,
    OnConfirmClick {

    private var mRecyclerView : RecyclerView? = null
    private var list = ArrayList<ExternalVoltageList>()
    /**
     * Set from the DEVICE_DATA argument in onCreateView; its id identifies the device in the
     * update request.
     */
    private var devicesData: GetPositionArrayData? = null
    /**
     * Null until a row is tapped; updateExternalRange dereferences it, so that call must come
     * after onClickVoltage.
     */
    private var selectedPOs: Int? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_external_voltage, container, false)
        getArgumentsData()
        initView(view)
        setupRecycler()
        return view
    }

    fun getArgumentsData(){
        devicesData = arguments!!.getSerializable("DEVICE_DATA") as GetPositionArrayData
    }

    fun initView(itemView: View){
        mRecyclerView = itemView.findViewById(R.id.mRecyclerView)
    }

    /**
     * Entries are added in row order, and selectedPOs indexes into this list, so reordering
     * changes which level a tapped row sends. The list is filled anew each time the view is made.
     */
    fun createlist(){

        list.clear()
        list.add(ExternalVoltageList(6,false))
        list.add(ExternalVoltageList(12,false))
        list.add(ExternalVoltageList(24,false))
        list.add(ExternalVoltageList(36,false))
        list.add(ExternalVoltageList(48,false))
        list.add(ExternalVoltageList(72,false))

    }

    private fun setupRecycler(){
        createlist()
        mRecyclerView!!.layoutManager = LinearLayoutManager(activity!!)
        // This fragment is passed as the adapter's OnExternalVoltage listener, so row taps arrive
        // in onClickVoltage with the row position.
        mRecyclerView!!.adapter = ExternalVoltageAdapter(list,this)
        mRecyclerView!!.isNestedScrollingEnabled = false
    }

    fun updateExternalRange(){
        ProgressDialog.showDialog(activity!!)

        DeviceWebServices.externalVoltage(
            activity!!,
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            ExternalVoltageRange(devicesData!!.id,list[selectedPOs!!].name),
            responseCallback
        )
    }

    /**
     * Every outcome hides the progress dialog opened by updateExternalRange. onError and onFailure
     * show a message.
     */
    val responseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {

            // Success only closes the progress dialog; the selection flags in list are left as
            // they are.
            ProgressDialog.hideDialog()
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(activity!!, getString(R.string.something_went_wrong))
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(activity!!,error)
        }
    }

    override fun onClickVoltage(pos: Int) {
        selectedPOs = pos
        // Nothing is sent yet; onConfrimOKClick sends the level only if the user confirms.
        ConfirmationAlertDialog.showDialog(activity!!,"Are you want to update the Voltage level",this)
    }

    override fun onConfrimOKClick() {
        ConfirmationAlertDialog.hideDialog()
        // The confirmation dialog is closed first, then the request starts with its own progress
        // dialog.
        updateExternalRange()
    }


}
