/*
 * Shows a list of subscription details passed in through the fragment arguments, with a link that
 * opens the receipts screen. onViewCreated reads the arguments first and then sets up the click
 * listener and the recycler, so the adapter gets the list from the arguments rather than the empty
 * initial one. An empty list shows a no-record label and hides the recycler and the receipts link.
 */
package com.fenmenix.rawbike.view.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.SubscriptionDetail
import com.fenmenix.rawbike.view.activities.receipt_data.ReceiptActivity
import com.fenmenix.rawbike.view.adapter.ActiveSubscriptionsAdapter

import java.util.ArrayList

class ActiveSubscriptionFragment : Fragment() {

    /**
     * Replaced by the arguments list in getArgumentsData; this empty value lasts only until then.
     */
    private var activeList = ArrayList<SubscriptionDetail>()
    private var mTvReceipts : TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_active_subscription, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run after the view exists, because getArgumentsData uses requireView, which throws
        // if called from onCreateView.
        getArgumentsData()
        initViews(view)

    }

    private fun initViews(itemView : View){
        mTvReceipts = itemView.findViewById(R.id.mTvReceipts)

        mTvReceipts!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                startActivity(Intent(activity!!,ReceiptActivity::class.java))
            }
        })

        setupRecycler()
    }

    fun getArgumentsData(){
        // Throws if the arguments or the value under key list are missing; the caller must put an
        // ArrayList of SubscriptionDetail under that key.
        activeList = arguments!!.getSerializable("list") as ArrayList<SubscriptionDetail>

        if(activeList.size == 0){
            requireView().findViewById<TextView>(R.id.mTvNoRecord).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_active_subscription).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.mTvReceipts).visibility = View.GONE
        }

    }

    private fun setupRecycler() {
        requireView().findViewById<RecyclerView>(R.id.rv_active_subscription).apply {
            // Runs even for an empty list, so the hidden recycler still gets an adapter.
            adapter = ActiveSubscriptionsAdapter(activeList)
        }
    }

}
