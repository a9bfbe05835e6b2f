/*
 * Builds the settings screen: it shows the account name fetched from a web service, a day/night
 * toggle kept in SharedPrefs, and a list of six options. onViewCreated binds the views, starts the
 * account request and fills the option list. The adapter reports taps back through onOptionClick
 * by list position. Positions 0–3 stack a settings fragment, and 4–5 open a web page in an
 * external viewer. The network reply comes back through responseCallback, which writes the name
 * into the bound text view.
 */
package com.fenmenix.rawbike.view.fragments.bottom_bar

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.controller.webservices.SettingWebServices
import com.fenmenix.rawbike.modal.SettingsOptionsModel
import com.fenmenix.rawbike.modal.responsemodel.AccountData
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.adapter.SettingsOptionsAdapter
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.fragments.AccountSettingsFragment
import com.fenmenix.rawbike.view.fragments.NotificationsSettingFragment
import com.fenmenix.rawbike.view.fragments.SecurityFragment
import com.fenmenix.rawbike.view.fragments.SubscriptionFragment
import com.fenmenix.rawbike.view.fragments.base.BaseFragment

import org.json.JSONArray
import org.json.JSONObject

class SettingsFragment : BaseFragment(), SettingsOptionsAdapter.OnOptionClickListener {
    private lateinit var optionsList: ArrayList<SettingsOptionsModel>
    /**
     * Never changed from false here; it is only handed to the adapter.
     */
    private var isDark = false
    private var mTvAccountName: TextView? = null
    private var mllChangeMode: LinearLayout? = null
    private var mImgCheck: ImageView? = null
    override fun getLayoutID(): Int {
        return R.layout.fragment_settings
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run before getAccountDetails, so the name view is already bound when the
        // reply arrives.
        initView(view)
        getAccountDetails()
        setupRecycler()
    }

    private fun initView(view: View) {
        mTvAccountName = view.findViewById(R.id.tv_account_name)
        mllChangeMode = view.findViewById(R.id.mllChangeMode)
        mImgCheck = view.findViewById(R.id.mImgCheck)

        // A true "app_day_mode" shows the deselected image, so the check mark stands for night
        // mode.
        if (SharedPrefs.getBoolean("app_day_mode")) {
            //day
            mImgCheck?.setImageResource(R.drawable.deselected)
        } else {
            //night
            mImgCheck?.setImageResource(R.drawable.selected)
        }
        // Each tap flips the stored flag and the image together, then starts MainActivity2 with
        // the THEME_CHANGE extra so the new mode can be applied there.
        mllChangeMode?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(SharedPrefs.getBoolean("app_day_mode")){
                    mImgCheck?.setImageResource(R.drawable.selected)
                    SharedPrefs.save("app_day_mode",false)
                }else{
                    mImgCheck?.setImageResource(R.drawable.deselected)
                    SharedPrefs.save("app_day_mode",true)
                }

                val i = Intent(activity!!, MainActivity2::class.java)
                i.putExtra("THEME_CHANGE", true)
                startActivity(i)
            }

        })
    }

    /**
     * Requires the fragment's view to exist, so it is only called from onViewCreated.
     */
    private fun setupRecycler() {
        addDataToList()
        view!!.findViewById<RecyclerView>(R.id.rv_settings_options).adapter =
            SettingsOptionsAdapter(optionsList, this, isDark)
        view!!.findViewById<RecyclerView>(R.id.rv_settings_options).isNestedScrollingEnabled = false
    }

    /**
     * Positions in onOptionClick follow this insertion order, so reordering or inserting entries
     * here changes which screen each row opens.
     */
    private fun addDataToList() {
        optionsList = ArrayList()
        optionsList.add(
            SettingsOptionsModel(
                R.drawable.ic_account_settings, getString(R.string.account)
            )
        )
        optionsList.add(
            SettingsOptionsModel(
                R.drawable.ic_settings_notifications, getString(R.string.notifications_settings)
            )
        )
        optionsList.add(
            SettingsOptionsModel(
                R.drawable.ic_security_settings, getString(R.string.security)
            )
        )
        optionsList.add(
            SettingsOptionsModel(
                R.drawable.ic_subscription, getString(R.string.subscriptions)
            )
        )
        optionsList.add(
            SettingsOptionsModel(
                R.drawable.ic_assistance, getString(R.string.assistance)
            )
        )
        optionsList.add(
            SettingsOptionsModel(
                R.drawable.rb_logo, getString(R.string.accessories)
            )
        )
    }

    /**
     * Uses add rather than replace, so this fragment stays underneath and Back pops back to it
     * through the back stack. Positions outside 0–5 do nothing.
     */
    override fun onOptionClick(position: Int) {
        when (position) {
            0 -> {
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, AccountSettingsFragment())
                    .addToBackStack(null)
                    .commit()
            }
            1 -> {
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, NotificationsSettingFragment())
                    .addToBackStack(null)
                    .commit()
            }
            2 -> {
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, SecurityFragment())
                    .addToBackStack(null)
                    .commit()
            }
            3 -> {
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, SubscriptionFragment()).addToBackStack(null)
                    .commit()
            }
            // Assistance and accessories open in an external viewer through ACTION_VIEW instead of
            // a fragment.
            4 -> {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://www.cyclestore.example/kontakt/"
                        )
                    )
                )
            }
            5 -> {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://www.cyclestore.example/produkt-kategori/tillbehor/"
                        )
                    )
                )
            }
        }
    }

    /**
     * The reply is parsed as a JSON array whose first element is itself an array of account
     * objects.
     */
    val responseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            // The cast assumes the web service hands back the body as a String.
            val jsonArray = JSONArray(response as String)
            for (i in 0 until jsonArray.length()) {
                val innerArray = jsonArray.getJSONArray(0)
                if (i == 0) { // Account entries are read from the first inner array only
                    for (index in 0 until innerArray.length()) {
                        // Each object must carry name, email, language and permission, or
                        // getString throws JSONException. For
                        // [[{"name":"Ann",...},{"name":"Bo",...}]] the view ends up showing "Bo",
                        // because every entry overwrites the text in turn.
                        val inner = innerArray[index] as JSONObject
                        val name = inner.getString("name")
                        val email = inner.getString("email")
                        val language = inner.getString("language")
                        val permission = inner.getString("permission")
                        val accountData = AccountData(
                            name,
                            email,
                            language,
                            permission
                        )

                        if (mTvAccountName != null) {
                            mTvAccountName?.text = accountData.name
                        }
                    }
                }
            }
        }

        override fun onError(error: String) {
            // A reply that lands after the screen is gone has no screen to show it on.
            if (!isAdded) return
            ErrorMessageDialog.showDialog(activity!!, error)
        }

        override fun onFailure(throwable: Throwable) {}
    }

    /**
     * Needs the fragment attached and an ACCESS_TOKEN stored, because both values are
     * force-unwrapped before the request is made.
     */
    fun getAccountDetails() {
        SettingWebServices.accountSetting(
            activity!!,
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            responseCallback
        )
    }
}
