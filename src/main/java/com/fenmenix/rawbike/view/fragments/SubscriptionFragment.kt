/*
 * Fetches the user's device subscriptions from the web service, splits them by sim status into an
 * active and an inactive list, and shows each list on its own tab. When the view is created, it
 * shows a progress dialog and starts the request. The response callback fills both lists, builds a
 * pager adapter whose two pages get their list as a serializable "list" argument, and links the
 * TabLayout to that pager. The tabs are built only after a successful response, because
 * setupViewPager is called from nowhere else. The back arrow pops the activity's back stack.
 */
package com.fenmenix.rawbike.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.controller.webservices.SettingWebServices
import com.fenmenix.rawbike.modal.responsemodel.SubscriptionDetail
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import org.json.JSONArray
import org.json.JSONObject

class SubscriptionFragment : Fragment(), View.OnClickListener {
    /**
     * This list and inActiveList are replaced with new lists, not cleared, on each successful
     * response, so repeated requests do not pile up entries.
     */
    private var activeList = arrayListOf<SubscriptionDetail>()
    private var inActiveList = arrayListOf<SubscriptionDetail>()
    /**
     * Holds the last parsed record and is only set and read inside the parse loop.
     */
    private var data:SubscriptionDetail ?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_subscription, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MainActivity2.fragmentTag = "subsfragment"
        initViews()
    }

    private fun initViews() {
        getSubscriptionList()
        setupListeners()
    }


    private fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.iv_back_sub).setOnClickListener(this)
    }

    private fun setupViewPager(viewPager: ViewPager) {
        // childFragmentManager is used because the two pages are nested inside this fragment.
        val adapter = Adapter(childFragmentManager)
        val activeSubFrag = ActiveSubscriptionFragment()
        val activebundle = Bundle()
        // Both pages receive their list under the same key, "list".
        activebundle.putSerializable("list",activeList)
        activeSubFrag.arguments = activebundle
        val inActiveFrag = InactiveSubscriptionFragment()
        val inactivebundle = Bundle()
        inactivebundle.putSerializable("list",inActiveList)
        inActiveFrag.arguments = inactivebundle
        // The order of the addFragment calls sets the page order: position 0 is active and
        // position 1 is inactive.
        adapter.addFragment(activeSubFrag, getString(R.string.active))
        adapter.addFragment(inActiveFrag, getString(R.string.inactive))
        viewPager.adapter = adapter
    }

    override fun onClick(v: View?) {
        requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so index i in
     * one matches index i in the other. A null manager throws at the !!.
     */
    class Adapter(manager: FragmentManager?) : FragmentPagerAdapter(manager!!) {
        private val mFragmentList: MutableList<Fragment> = ArrayList()
        private val mFragmentTitleList: MutableList<String> = ArrayList()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }

    fun getSubscriptionList() {
        // The progress dialog shown here is hidden in each of the three callback branches.
        ProgressDialog.showDialog(activity!!)
        SettingWebServices.subscriptionDetails(
            activity!!,
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            responseCallback
        )
    }

    /**
     * Expects a JSON array string on success. Every element needs deviceid, imei, devicename,
     * paymentmethod, renewal_expiry_date and simstatus, because getInt and getString throw when a
     * key is missing.
     */
    val responseCallback = object : ResponseCallback{
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            val jsonArray = JSONArray(response as String)
            inActiveList = arrayListOf()
            activeList = arrayListOf()
            for(i in 0 until jsonArray.length()){
                val json = jsonArray.get(i) as JSONObject
                var date = ""
                var time = ""
                // A JSON null comes back from getString as the text "null". In that case date and
                // time stay empty, and the stored expiry is a single space.
                if(json.getString("renewal_expiry_date") != null && json.getString("renewal_expiry_date") != "null") {
                    // A value shaped like "YYYY-MM-DDThh:mm:ss.fff" gives the date "YYYY-MM-DD"
                    // before the T. The time is the text after the T, cut at the first dot, which
                    // is "hh:mm:ss". A value without a T throws on index 1.
                    date = json.getString("renewal_expiry_date").split("T")[0]
                    time = json.getString("renewal_expiry_date").split("T")[1].split(".")[0]
                }
                data = SubscriptionDetail(json.getInt("deviceid"),
                    json.getString("imei"),
                    json.getString("devicename"),
                    "$date $time",
                    json.getString("paymentmethod"),
                    json.getInt("simstatus")
                )
                // A simstatus of 0 goes to the inactive list, and any other value goes to the
                // active list.
                if(json.getInt("simstatus") == 0){
                    data?.let {
                        inActiveList.add(it )
                    }
                }else{
                    data?.let {
                        activeList.add(it )
                    }
                }
            }
            // setupWithViewPager takes the tab labels from the adapter's getPageTitle, so the tabs
            // read in the same order as the pages.
            setupViewPager(requireView().findViewById(R.id.viewpager))
            var tabLayout: TabLayout? = null
            tabLayout = requireView().findViewById<TabLayout>(R.id.tabs);
            tabLayout?.setupWithViewPager(requireView().findViewById(R.id.viewpager));
        }
        // A failure only dismisses the dialog. No message is shown and no tabs are built.
        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(activity!!, error.toString())
        }
    }

}
