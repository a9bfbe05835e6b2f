/*
 * Shows a fixed list of five troubleshooting categories in a RecyclerView backed by
 * TroubleshootItemsAdapter. Each category pairs a drawable with a label. On view creation it fills
 * the list, attaches the adapter and then wires the back arrow. The only click handled is back,
 * which pops the activity's back stack.
 */
package com.fenmenix.rawbike.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.TroubleShootModel
import com.fenmenix.rawbike.view.adapter.TroubleshootItemsAdapter

class TroubleshootItemsFragment : Fragment(), View.OnClickListener {
    /**
     * Held as a field and passed to the adapter, so the adapter shows whatever this list holds.
     */
    private val arrayList = arrayListOf<TroubleShootModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_trobleshoot_items, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        // The list is filled before the adapter is created, so the adapter receives all five
        // entries.
        addDataToList()
        setupRecycler()
        setupListeners()
    }

    private fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.iv_back_ts).setOnClickListener(this)
    }

    private fun addDataToList() {
        // The order of these calls is the order the rows appear in the list.
        arrayList.add(TroubleShootModel(R.drawable.ic_wifi_t, "Connection"))
        arrayList.add(TroubleShootModel(R.drawable.ic_position_t, "Position"))
        arrayList.add(TroubleShootModel(R.drawable.ic_payment_t, "Payment"))
        arrayList.add(TroubleShootModel(R.drawable.ic_power_t, "Power Supply"))
        arrayList.add(TroubleShootModel(R.drawable.ic_notification_t, "Notifications"))
    }

    private fun setupRecycler() {
        requireView().findViewById<RecyclerView>(R.id.rv_troubleshoot_items).adapter =
            TroubleshootItemsAdapter(activity!!, arrayList)
    }

    override fun onClick(v: View?) {
        // Does not check which view was clicked, because the back arrow is the only view
        // registered with this listener.
        requireActivity().supportFragmentManager.popBackStack()
    }
}
