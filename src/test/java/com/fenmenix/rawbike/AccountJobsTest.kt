/*
 * Robolectric tests that drive the account screens against an in-process backend, reached through
 * store and backend from AppTest. They cover log-in, sign-up, forgot password, log-out, account
 * deletion, and a few shared helpers and dialogs. Two extension functions seed the backend's
 * account and a session, writing that session's tokens to SharedPrefs as a log-in would. Each test
 * builds activities with buildActivity, follows the intents they start with takeStarted, started
 * and waitFor, and then checks both the screens and the backend's records.
 */
package com.fenmenix.rawbike

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import backendstub.Account
import backendstub.Session
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.utils.StringDateComparator
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.activities.startup.AgreeToTermsActivity
import com.fenmenix.rawbike.view.activities.startup.ForgotPasswordActivity
import com.fenmenix.rawbike.view.activities.startup.LoginActivity
import com.fenmenix.rawbike.view.activities.startup.LoginSignUpActivity
import com.fenmenix.rawbike.view.activities.startup.LogoutActivity
import com.fenmenix.rawbike.view.activities.startup.ScanQrCodeActivity
import com.fenmenix.rawbike.view.activities.startup.SignUpActivityNew
import com.fenmenix.rawbike.view.activities.startup.SplashActivity
import com.fenmenix.rawbike.view.activities.startup.TermsNconditionActivity
import com.fenmenix.rawbike.view.dialogs.ConfirmationDeleteAccountDialog
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ForgotPassDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.dialogs.ShowMessageDailog
import com.fenmenix.rawbike.view.adapter.SignUpIMEIAdpater
import com.fenmenix.rawbike.view.adapter.onViewHeght
import com.fenmenix.rawbike.view.fragments.AccountSettingsFragment
import com.fenmenix.rawbike.view.fragments.settings.DeleteAccountFragment
import com.fenmenix.rawbike.view.fragments.settings.UpdateSettingsFragment
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import kotlinx.android.synthetic.main.activity_sign_up.mllScanner
import kotlinx.android.synthetic.main.activity_sign_up.mllText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar

/** The account "ann@example.com" / "secret1" on the stand-in, made once. */
fun AppTest.account(): Account = store {
    // Reuses the first account when one exists, so calling account() twice gives the same record
    // and never a second account. A new account takes nextId().
    accounts.firstOrNull() ?: Account(nextId(), "Ann", "ann@example.com", "secret1").also { accounts.add(it) }
}

/** A session of [account] whose tokens the app keeps, as after a log-in on this phone. */
fun AppTest.loggedIn(token: String = "token1"): Account = account().also {
    // The session ties the token to the account and to the push token "fcm-<token>". That push
    // token is also added to the account's list, which the log-out test checks later.
    store { sessions[token] = Session(token, it.id, "fcm-$token"); it.fcmTokens.add("fcm-$token") }
    // The app reads these keys to decide that the user is logged in and which token to send.
    SharedPrefs.save("ACCESS_TOKEN", token)
    SharedPrefs.save("FIREBASE_TOKEN", "fcm-$token")
    SharedPrefs.save("IS_USER_LOGIN", true)
}

class AccountJobsTest : AppTest() {

    /**
     * With from given, the activity is built from the intent that from started, so it sees the
     * extras the app put there. The !! fails the test when nothing was started.
     */
    private fun <T : Activity> open(c: Class<T>, from: Activity? = null): T =
        Robolectric.buildActivity(c, from?.let { takeStarted(it)!! }).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())
    private fun Fragment.click(id: Int) = assertTrue(requireView().findViewById<View>(id).performClick())
    /**
     * Reads the text of the last ErrorMessageDialog built, whether or not it is still showing.
     */
    private fun message() = ErrorMessageDialog.dialog!!.findViewById<TextView>(R.id.mTvMessage).text.toString()
    /**
     * Compares only the class name, so the intent's extras and flags are not checked.
     */
    private fun waitForStart(from: Activity, c: Class<*>) = waitFor(c.simpleName) { started(from)?.component?.className == c.name }

    /** Opens [c], which [from] started for a result, lets [act] work it and hands its result back. */
    private fun <T : Activity> answer(from: Activity, c: Class<T>, act: T.() -> Unit) {
        val request = takeStarted(from)!!
        // Fails before anything is built when the screen that was started is not of class c.
        assertEquals(c.name, request.component!!.className)
        val screen = Robolectric.buildActivity(c, request).setup().get().apply(act)
        // act must finish the screen. The result code and intent it set are then delivered back to
        // from, as when returning to it.
        assertTrue(screen.isFinishing)
        shadowOf(from).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun <T : Fragment> MainActivity2.show(fragment: T): T = fragment.also {
        // commitNow adds the fragment synchronously, so its view already exists when the caller
        // clicks in it.
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, it).commitNow()
    }

    /** The logout screen [from] started sends its request, clears the phone, and the next launch asks to log in or sign up. */
    private fun loggedOut(from: Activity, sent: () -> Boolean): LogoutActivity {
        // The order matters: wait for from to start the logout screen, open it, wait for the
        // backend check, confirm the token is cleared, then open a new splash that must go to the
        // log-in or sign-up choice.
        waitForStart(from, LogoutActivity::class.java)
        val logout = open(LogoutActivity::class.java, from)
        waitFor("logout request", sent)
        settle()
        assertEquals("", SharedPrefs.getString("ACCESS_TOKEN"))
        val splash = open(SplashActivity::class.java)
        waitForStart(splash, LoginSignUpActivity::class.java)
        return logout
    }

    @Test
    fun logInSavesTheTokenSendsFcmTokenAndLanguageAndOpensTheMap() {
        // The account's language is set to "sv", so the check below shows that DEVICE_LANGUAGE
        // came from the server.
        val acc = account().also { store { it.language = "sv" } }
        val login = open(LoginActivity::class.java)
        login.type(R.id.mEdtEmail, "ann@example.com")
        login.type(R.id.mEdtPassword, "secret1")
        login.click(R.id.mBtnLogin)
        waitForStart(login, MainActivity2::class.java)
        store {
            // getValue throws when the saved token has no session, so this also proves that the
            // token came from the backend.
            val session = sessions.getValue(SharedPrefs.getString("ACCESS_TOKEN"))
            assertEquals(acc.id, session.accountId)
            assertEquals(SharedPrefs.getString("FIREBASE_TOKEN"), session.fcmToken)
            assertEquals(SharedPrefs.getString("DEVICE_LANGUAGE"), acc.language)
        }
        assertTrue(SharedPrefs.getBoolean("IS_USER_LOGIN"))
    }

    @Test
    fun logInShowsTheServersMessageOnAWrongPasswordAndItsOwnOnAnEmptyField() {
        account()
        val login = open(LoginActivity::class.java)
        // Empty fields are caught on the phone, and the email message shows without any request.
        login.click(R.id.mBtnLogin)
        assertEquals(login.getString(R.string.please_enter_email), message())
        login.type(R.id.mEdtEmail, "ann@example.com")
        login.type(R.id.mEdtPassword, "wrong1")
        login.click(R.id.mBtnLogin)
        // Waits until the dialog text differs from the local message, then expects the server's
        // wrong-password text.
        waitFor("error") { message() != login.getString(R.string.please_enter_email) }
        assertEquals(login.getString(R.string.Wrong_password), message())
        assertTrue(store { sessions.isEmpty() })
        // A failed log-in leaves no session on the backend and starts no activity.
        assertEquals(null, started(login))
    }

    @Test
    fun signUpWithTypedAndScannedImeisMakesTheAccountAndOpensLogin() {
        val signUp = open(SignUpActivityNew::class.java)
        val fields = listOf(R.id.mEdtName to "Ann", R.id.mEdtEmail to "ann@example.com", R.id.mEdtConfrimEmail to "ann@example.com",
            R.id.mEdtPassword to "secret1", R.id.mEdtConPassword to "secret1")
        for ((id, text) in fields) {
            // Every view from the field up through its parents must be visible, so a field inside
            // a collapsed container fails here.
            assertTrue(generateSequence(signUp.findViewById<View>(id)) { it.parent as? View }.all { it.visibility == View.VISIBLE })
            signUp.type(id, text)
            Thread.sleep(2100) // the form checks a field once typing has stopped for 2 s, on the real clock
            // idleFor moves the looper's clock forward, so the delayed check runs after the real
            // sleep above.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        }
        // Two IMEIs are typed and a third is scanned, in that order. The device list checked below
        // must keep that order.
        for (imei in listOf("356938035643809", "356938035643810")) {
            assertTrue(signUp.mllText.performClick())
            signUp.type(R.id.mEdtTextImei, imei)
            signUp.click(R.id.mTvAddIme)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(signUp.mllScanner.performClick())
        // handleResult is the scanner's decode callback, so passing it a Result skips the camera.
        answer(signUp, ScanQrCodeActivity::class.java) { handleResult(Result("356938035643811", null, null, BarcodeFormat.QR_CODE)) }
        signUp.click(R.id.mBtnSignUp)
        // The terms screen is answered step by step: tick the box, accept the full terms on the
        // screen it starts, then create the account.
        answer(signUp, AgreeToTermsActivity::class.java) {
            click(R.id.mImgCheck)
            answer(this, TermsNconditionActivity::class.java) { click(R.id.mTvAccept) }
            click(R.id.mBtnCreateAccount)
        }
        waitForStart(signUp, LoginActivity::class.java)
        store {
            val acc = accounts.single()
            assertEquals(listOf("Ann", "ann@example.com", "secret1"), listOf(acc.name, acc.email, acc.password))
            // The devices are compared in order, so the server must have received them in the
            // order they were entered.
            assertEquals(listOf("356938035643809", "356938035643810", "356938035643811"),
                devices.filter { it.accountId == acc.id }.map { it.imei })
        }
        val login = open(LoginActivity::class.java, signUp)
        // The log-in screen, opened from the intent sign-up started, shows the success message.
        assertEquals(login.getString(R.string.success), message())
    }

    @Test
    fun signUpNeedsTheTermsAccepted() {
        val signUp = open(SignUpActivityNew::class.java)
        for ((id, text) in listOf(R.id.mEdtName to "Ann", R.id.mEdtEmail to "ann@example.com", R.id.mEdtPassword to "secret1")) signUp.type(id, text)
        assertTrue(signUp.mllText.performClick())
        signUp.type(R.id.mEdtTextImei, "356938035643809")
        signUp.click(R.id.mTvAddIme)
        signUp.click(R.id.mBtnSignUp)
        val terms = Robolectric.buildActivity(AgreeToTermsActivity::class.java, takeStarted(signUp)!!).setup().get()
        // Without the terms ticked, create account must refuse: the message shows, the screen
        // stays open, and no account is made.
        terms.click(R.id.mBtnCreateAccount)
        assertEquals(terms.getString(R.string.home_startup_agreetotermsactivity_pleaseagreetoterms), message())
        assertFalse(terms.isFinishing)
        assertTrue(store { accounts.isEmpty() })
    }

    @Test
    fun forgotPasswordFromLoginAndFromAccountSettingsSendsTheRequest() {
        account()
        val login = open(LoginActivity::class.java)
        login.click(R.id.mTvForgotPassword)
        val forgot = open(ForgotPasswordActivity::class.java, login)
        forgot.click(R.id.mBtnSend)
        assertEquals(forgot.getString(R.string.please_enter_email), message())
        forgot.type(R.id.mEdtEmail, "ann@example.com")
        // Keeps the dialog from before the send. Waiting for a different object shows that the
        // reply built a new dialog.
        var shown = ForgotPassDialog.dialog
        forgot.click(R.id.mBtnSend)
        waitFor("dialog") { ForgotPassDialog.dialog !== shown }
        assertTrue(ForgotPassDialog.dialog!!.isShowing)
        forgot.click(R.id.mTvDonAccount)
        waitForStart(forgot, SignUpActivityNew::class.java)

        // Clears the earlier reset, so that single() below counts only the request sent from
        // settings.
        store { passwordResets.clear() }
        loggedIn()
        val main = open(MainActivity2::class.java)
        // Opened with call_from set to "password", as from the password setting.
        val update = main.show(UpdateSettingsFragment().apply { arguments = Bundle().apply { putString("call_from", "password") } })
        update.click(R.id.mTvForgotPassword)
        val fromSettings = open(ForgotPasswordActivity::class.java, main)
        // When opened from settings, the screen shows a close button.
        assertEquals(View.VISIBLE, fromSettings.findViewById<View>(R.id.mImgClose).visibility)
        fromSettings.type(R.id.mEdtEmail, "ann@example.com")
        shown = ForgotPassDialog.dialog
        fromSettings.click(R.id.mBtnSend)
        waitFor("dialog") { ForgotPassDialog.dialog !== shown }
        assertTrue(ForgotPassDialog.dialog!!.isShowing)
        assertEquals("ann@example.com", store { passwordResets.single().email })
        // After the reset is sent from settings, the saved token reads as empty.
        assertEquals("", SharedPrefs.getString("ACCESS_TOKEN"))
    }

    @Test
    fun logOutOfThisPhoneOfAllPhonesAndOnTokenExpiry() {
        // Two sessions on one account. "other" plays a second phone, and its session must survive
        // a log-out of this phone only.
        val acc = loggedIn("other")
        loggedIn("token1")
        var settings = open(MainActivity2::class.java).show(AccountSettingsFragment())
        settings.click(R.id.tv_logout)
        settings.click(R.id.mllThisDevice)
        // Only this phone's session is removed, and only its push token leaves the account.
        loggedOut(settings.requireActivity()) { backend.store.sessions.keys == setOf("other") }
        assertEquals(setOf("fcm-other"), store { acc.fcmTokens.toSet() })

        loggedIn("token1")
        settings = open(MainActivity2::class.java).show(AccountSettingsFragment())
        settings.click(R.id.tv_logout)
        // Logging out of all devices removes every session of the account.
        settings.click(R.id.mllAllDevice)
        loggedOut(settings.requireActivity()) { backend.store.sessions.isEmpty() }

        // The backend no longer knows this token, so opening the map alone must lead to the logout
        // flow. The condition is true at once because no request is awaited.
        loggedIn("expired")
        store { sessions.clear() }
        val main = open(MainActivity2::class.java)
        loggedOut(main) { true }
    }

    @Test
    fun deleteAccountThroughItsDialogs() {
        loggedIn()
        val main = open(MainActivity2::class.java)
        val delete = main.show(DeleteAccountFragment())
        // Reflection reads the private flag. Waiting for false means the devices reply has come
        // back without a device found.
        val found = DeleteAccountFragment::class.java.getDeclaredField("isDeviceFound").apply { isAccessible = true }
        waitFor("devices reply") { found.get(delete) == false }
        delete.click(R.id.mTvDelete)
        var dialog = ConfirmationDeleteAccountDialog.dialog!!
        // Ticking and then Cancel must close the dialog. The next attempt gets a new dialog whose
        // box is unticked, which is why the error shows first.
        dialog.findViewById<View>(R.id.imgRadio).performClick()
        dialog.findViewById<View>(R.id.mTvCancel).performClick()
        assertFalse(dialog.isShowing)
        delete.click(R.id.mTvDelete)
        dialog = ConfirmationDeleteAccountDialog.dialog!!
        dialog.findViewById<View>(R.id.mTvDelete).performClick()
        assertEquals(main.getString(R.string.please_checked_chekbox), message())
        dialog.findViewById<View>(R.id.imgRadio).performClick()
        dialog.findViewById<View>(R.id.mTvDelete).performClick()
        // Deleting the account logs out, and the logout screen then offers sign-up.
        val logout = loggedOut(main) { backend.store.accounts.isEmpty() }
        logout.click(R.id.mBtnSignUp)
        waitForStart(logout, SignUpActivityNew::class.java)
    }

    @Test
    fun logInBeforeThePushTokenArrivesStillOpensTheMap() {
        account()
        val login = open(LoginActivity::class.java)
        // On a phone the log-in may be answered before the push service hands out the token.
        LoginActivity::class.java.getDeclaredField("firebaseToken").apply { isAccessible = true }.set(login, null)
        login.type(R.id.mEdtEmail, "ann@example.com")
        login.type(R.id.mEdtPassword, "secret1")
        login.click(R.id.mBtnLogin)
        // Reaching the map with the progress dialog closed shows that the missing push token did
        // not block the log-in.
        waitForStart(login, MainActivity2::class.java)
        assertFalse(ProgressDialog.dialog!!.isShowing)
        assertTrue(SharedPrefs.getBoolean("IS_USER_LOGIN"))
    }

    @Test
    fun theMapScreenSendsAPushTokenThatArrivesAfterTheLanguageReply() {
        loggedIn()
        val main = open(MainActivity2::class.java)
        settle()
        // The session's push token is cleared after the first settle, so any token seen later came
        // from the fetch below.
        store { sessions.getValue("token1").fcmToken = null }
        main.getFirebaseToken(main) // a token fetch that ends only now
        settle()
        // The token that FirebaseInstanceId gives in this environment must end up in the session.
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result!!.token, store { sessions.getValue("token1").fcmToken })
    }

    /** Shows two dialogs through [show] and taps OK on the older one: it closes, the newer one stays. */
    private fun olderDialogClosesItself(show: (Activity, String) -> Unit, shown: () -> Dialog?) {
        // Both dialogs are shown over one screen. Each showDialog replaces the shared field, so
        // older is taken before the second call.
        val screen = open(LoginSignUpActivity::class.java)
        show(screen, "first")
        val older = shown()!!
        show(screen, "second")
        // OK on the older dialog must close that dialog, not the one the field now holds.
        older.findViewById<View>(R.id.mTvMessageOk).performClick()
        assertFalse(older.isShowing)
        assertTrue(shown()!!.isShowing)
    }

    @Test
    fun anErrorDialogsOkClosesThatDialog() = olderDialogClosesItself(ErrorMessageDialog::showDialog) { ErrorMessageDialog.dialog }

    @Test
    fun aMessageDialogsOkClosesThatDialog() = olderDialogClosesItself(ShowMessageDailog::showDialog) { ShowMessageDailog.dialog }

    @Test
    fun aSecondProgressDialogLeavesNoneThatCannotBeClosed() {
        val screen = open(LoginSignUpActivity::class.java)
        ProgressDialog.showDialog(screen)
        val older = ProgressDialog.dialog!!
        ProgressDialog.showDialog(screen)
        // A single hideDialog after two shows must leave both dialogs closed.
        ProgressDialog.hideDialog()
        assertFalse(older.isShowing)
        assertFalse(ProgressDialog.dialog!!.isShowing)
    }

    @Test
    fun theSharedHelperHandsThePushTokenOverWhenItArrives() {
        val screen = open(LoginSignUpActivity::class.java)
        var token: String? = null
        // The callback form hands the token over, and waitFor lets the fetch finish.
        CommonMethods.with(screen).getFirebaseToken(screen) { token = it }
        waitFor("token") { token != null }
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result!!.token, token)
    }

    @Test
    fun aTimeOfDayThatDoesNotParseGivesNoText() = assertEquals("", CommonMethods().getTimeInNewFormat("noon"))

    @Test
    fun onlyTheSameDateReadsAsToday() {
        // For today the result is "Today " with a trailing space. Any other date returns the
        // second argument as given.
        assertEquals("Today ", CommonMethods().getFormattedDate(System.currentTimeMillis(), "then"))
        val yearAgo = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }.timeInMillis
        assertEquals("then", CommonMethods().getFormattedDate(yearAgo, "then"))
    }

    @Test
    fun devicesWithoutAnUpdateTimeSortBeforeTheOthers() {
        // Mixes timestamps with and without milliseconds and empty strings. The comparator puts
        // the empty ones first and orders the rest by time.
        val devices = listOf("2024-05-01 12:00:00.000", "", "2024-05-01 08:00:00", "")
            .map { Gson().fromJson("{\"lastupdate\":\"$it\"}", GetPositionArrayData::class.java) }
        assertEquals(listOf("", "", "2024-05-01 08:00:00", "2024-05-01 12:00:00.000"),
            devices.sortedWith(StringDateComparator()).map { it.lastupdate })
    }

    @Test
    fun aReusedImeiRowOffersBothChoicesAgain() {
        val screen = open(LoginSignUpActivity::class.java)
        // Two rows with ids 1 and 2. The second bind reuses the holder that the click switched to
        // text entry after the first bind.
        val adapter = SignUpIMEIAdpater(screen, arrayListOf(1, 2), object : onViewHeght { override fun onViewHeight(height: Int) {} })
        val row = adapter.onCreateViewHolder(FrameLayout(screen), 0)
        adapter.onBindViewHolder(row, 1)
        assertTrue(row.mllText.performClick())
        adapter.onBindViewHolder(row, 2)
        // After rebinding, both choices are visible again, the text field and its divider are
        // hidden, and the text choice is back at weight 1.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
            listOf(row.mllScanner, row.mllText, row.mImgText, row.mEdtText, row.mView).map { it.visibility })
        assertEquals(1f, (row.mllText.layoutParams as LinearLayout.LayoutParams).weight)
    }
}
