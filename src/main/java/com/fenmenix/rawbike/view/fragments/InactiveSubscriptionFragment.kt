/*
 * Shows the inactive subscription details passed in through the fragment arguments, with a link
 * that opens the receipts screen. The arguments are read in onViewCreated before the click
 * listener and recycler are set up, so the adapter gets the list from the arguments. When that
 * list is empty, a no-record label is shown and the recycler and the receipts link are hidden.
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
import com.fenmenix.rawbike.view.adapter.InactiveSubscriptionsAdapter

import java.util.ArrayList

class InactiveSubscriptionFragment : Fragment() {

    private var inActiveList = ArrayList<SubscriptionDetail>()
    private var mTvReceipts : TextView?=null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_inactive_subscription, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getArgumentsData uses requireView, so it can only run once the view exists, as it does
        // here.
        getArgumentsData()
        initViews(view)


    }

    fun getArgumentsData(){
        // Throws if the arguments or the value under key list are missing; the caller must store
        // an ArrayList of SubscriptionDetail under that key.
        inActiveList  = arguments!!.getSerializable("list") as ArrayList<SubscriptionDetail>
        if(inActiveList.size == 0){
            requireView().findViewById<TextView>(R.id.mTvNoRecordd).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_inactive_subscription).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.mTvReceipts).visibility = View.GONE
        }


    }

    private fun initViews(itemView : View){

        mTvReceipts = itemView.findViewById(R.id.mTvReceipts)
        mTvReceipts!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                startActivity(Intent(activity!!,ReceiptActivity::class.java))
            }
        })
        // Runs even for an empty list, so the hidden recycler still gets an adapter.
        setupRecycler()
    }

    private fun setupRecycler() {
        requireView().findViewById<RecyclerView>(R.id.rv_inactive_subscription).apply {
            adapter = InactiveSubscriptionsAdapter(inActiveList)
        }
    }


}
