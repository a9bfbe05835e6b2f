/*
 * Shows one edit form that changes the user's email, password or name, picking the mode from the
 * fragment's arguments. onCreateView reads the arguments, and initView then relabels and shows or
 * hides the two input rows for that mode. On OK, onClick runs the validator for the mode and, only
 * if it passes, the matching update call. Each update shows a progress dialog and sends the
 * trimmed input with the stored access token. The request reports back through the shared
 * responseCallback, which hides the dialog and then either swaps back to account settings or shows
 * an error.
 */
package com.fenmenix.rawbike.view.fragments.settings

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.controller.webservices.SettingWebServices
import com.fenmenix.rawbike.modal.responsemodel.UpdateEmail
import com.fenmenix.rawbike.modal.responsemodel.UpdateName
import com.fenmenix.rawbike.modal.responsemodel.UpdatePassword
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.startup.ForgotPasswordActivity
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.fragments.AccountSettingsFragment

class UpdateSettingsFragment : Fragment(), View.OnClickListener {

    private var mTvCancel: TextView? = null
    private var mTvForgotPassword: TextView? = null
    /**
     * Mode key ("email", "password" or "name") read from arguments; both initView and onClick
     * branch on it, so it must be set before either runs.
     */
    private var callFrom: String? = null
    private var mTvTitle: TextView? = null
    private var mTvHead: TextView? = null
    private var mTvHeadSec: TextView? = null
    private var mRlSecond: RelativeLayout? = null
    private var mEdFirst: EditText? = null
    private var mEdSec: EditText? = null
    /**
     * Read from the "DEVICE_DATA" argument and used only in name mode, to prefill the first field.
     */
    private var data: String? = null
    private var mTvOk: TextView? = null

    /**
     * One callback shared by all three updates; every branch hides the progress dialog that the
     * update method opened before the request.
     */
    val responseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            // The pop is queued before the replace transaction, so this form's back stack entry is
            // removed first and a new AccountSettingsFragment is pushed in its place.
            requireActivity().supportFragmentManager.popBackStack()
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container,
                    AccountSettingsFragment()
                ).addToBackStack(null).commit()
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
            // If the throwable has no message, toString on the null message yields the text
            // "null", which is then shown.
            ErrorMessageDialog.showDialog(activity!!, throwable.message.toString())
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(activity!!, error)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

// Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_update_settings, container, false)
        // Must run before initView, since initView branches on callFrom.
        getArgumentsData();
        initView(view)
        return view
    }

    fun getArgumentsData() {
        // Precondition: the fragment needs an arguments bundle; the !! throws when it has none,
        // while missing keys just leave the fields null.
        callFrom = arguments!!.getString("call_from")
        data = arguments!!.getString("DEVICE_DATA")

    }

    fun initView(view: View) {
        mTvTitle = view.findViewById<TextView>(R.id.mTvTitle)
        mTvHead = view.findViewById<TextView>(R.id.mTvHead)
        mTvHeadSec = view.findViewById<TextView>(R.id.mTvHeadSec)
        mRlSecond = view.findViewById<RelativeLayout>(R.id.mRlSecond)
        mEdFirst = view.findViewById<EditText>(R.id.mEdFirst)
        mEdSec = view.findViewById<EditText>(R.id.mEdtSecond)
        mTvForgotPassword = view.findViewById<TextView>(R.id.mTvForgotPassword)
        mTvCancel = view.findViewById<TextView>(R.id.mTvCancel)
        mTvOk = view.findViewById<TextView>(R.id.mTvOk)
        mTvOk?.setOnClickListener(this)
        mTvCancel?.setOnClickListener(this)
        mTvForgotPassword?.setOnClickListener(this)
        view.findViewById<View>(R.id.iv_back)?.setOnClickListener(this)

        // A null or unknown callFrom matches no branch, because Kotlin's nullable equals returns
        // false, so the layout keeps its inflated defaults.
        if (callFrom.equals("email")) {
            mTvTitle?.setText(getString(R.string.change_email))
            mTvHead?.setText(getString(R.string.new_email))
            mTvHeadSec?.setText(getString(R.string.confrim_new_email))
            mEdFirst?.hint = getString(R.string.enter_new_email)
            mEdSec?.hint = getString(R.string.enter_confirm_new_email)
            mTvForgotPassword?.visibility = View.GONE
            mEdFirst?.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            mEdSec?.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        } else if (callFrom.equals("password")) {
            mTvTitle?.setText(getString(R.string.change_password))
            mTvHead?.setText(getString(R.string.current_password))
            mTvHeadSec?.setText(getString(R.string.new_password))
            mEdFirst?.hint = getString(R.string.enter_current_password)
            mEdSec?.hint = getString(R.string.enter_new_password)
            mTvForgotPassword?.visibility = View.VISIBLE
            mEdFirst?.inputType =
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            mEdSec?.inputType =
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else if (callFrom.equals("name")) {
            mTvTitle?.setText(getString(R.string.change_name_company))
            mEdFirst?.hint = getString(R.string.enter_name_company)
            mTvHead?.visibility = View.GONE
            mTvHeadSec?.visibility = View.GONE
            mRlSecond?.visibility = View.GONE
            mTvForgotPassword?.visibility = View.GONE
            mEdFirst?.setText(data)
            mEdFirst?.inputType = InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
        }
    }

    /**
     * Cancel and back leave without saving; OK sends a request only when the mode's validator
     * returns true, and an unknown mode does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            2131362019 -> {
                requireActivity().supportFragmentManager.popBackStack()
            }
            R.id.mTvCancel -> {
                requireActivity().supportFragmentManager.popBackStack()
            }
            R.id.mTvOk -> {
                if (callFrom.equals("email")){
                    if (validateEmail()) {
                        updateEmail()
                    }
                } else if (callFrom.equals("password")){
                    if (validatePassword()) {
                        updatePassword()
                    }
                } else if (callFrom.equals("name")) {
                    if (validateName()) {
                        updateName()
                    }
                }
            }
            R.id.mTvForgotPassword ->{
                val intent = Intent(activity!!, ForgotPasswordActivity::class.java)
                // Marks the launch with call_from "from_update" for ForgotPasswordActivity.
                intent.putExtra("call_from", "from_update")
                startActivity(intent)
            }
        }
    }

    fun validateEmail(): Boolean {
        if (mEdFirst!!.text.toString().trim().isEmpty()) {
            ErrorMessageDialog.showDialog(activity!!, getString(R.string.please_enter_email))
            return false
        } else if (!CommonMethods().isValidEmail(mEdFirst!!.text.toString().trim())) {
            ErrorMessageDialog.showDialog(activity!!, getString(R.string.please_enter_valid_email))
            return false
        } else if (mEdSec!!.text.toString().trim().isEmpty()) {
            ErrorMessageDialog.showDialog(activity!!, getString(R.string.enter_confirm_new_email))
            return false
        } else if (mEdFirst!!.text.toString().trim() != mEdSec!!.text.toString().trim()) {
            ErrorMessageDialog.showDialog(activity!!, getString(R.string.email_not_match))
            return false
        }
        return true
    }

    /**
     * Checks only that both fields are non-empty; the two are not compared, since they hold the
     * current and the new password.
     */
    fun validatePassword(): Boolean {
        if (mEdFirst!!.text.toString().trim().isEmpty()) {
            ErrorMessageDialog.showDialog(activity!!, getString(R.string.please_enter_current_password))
            return false
        } else if (mEdSec!!.text.toString().trim().isEmpty()) {
            ErrorMessageDialog.showDialog(activity!!, getString(R.string.please_enter_new_password))
            return false
        }
        return true
    }

    /**
     * The only rule for the name is that the trimmed text is non-empty.
     */
    fun validateName(): Boolean {
        if (mEdFirst!!.text.toString().trim().isEmpty()) {
            ErrorMessageDialog.showDialog(activity!!, getString(R.string.please_enter_name))
            return false
        }
        return true
    }

    /**
     * The !! on the stored "ACCESS_TOKEN" throws if no token was saved, so this relies on the
     * token already being stored.
     */
    fun updateName() {
        ProgressDialog.showDialog(activity!!)
        SettingWebServices.updateName(activity!!, SharedPrefs.getString("ACCESS_TOKEN")!!,
            UpdateName(
                mEdFirst?.text.toString().trim()
            ),
                responseCallback)
    }

    /**
     * The progress dialog opened here stays up until responseCallback hides it on success, failure
     * or error.
     */
    fun updatePassword() {
        ProgressDialog.showDialog(activity!!)
        SettingWebServices.updatePassword(activity!!, SharedPrefs.getString("ACCESS_TOKEN")!!,
            UpdatePassword(
                mEdFirst?.text.toString().trim(),
                requireView().findViewById<EditText>(R.id.mEdtSecond)?.text.toString().trim(),
            ), responseCallback)
    }

    /**
     * Only the first field is sent; the confirmation field serves only the match check in
     * validateEmail.
     */
    fun updateEmail() {
        ProgressDialog.showDialog(activity!!)
        SettingWebServices.updateEmail(activity!!, SharedPrefs.getString("ACCESS_TOKEN")!!,
            UpdateEmail(
                mEdFirst?.text.toString().trim()
            ),
            responseCallback)
    }

}
