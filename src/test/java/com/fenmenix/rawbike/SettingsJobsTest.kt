/*
 * Drives the settings screens of MainActivity2 against the test backend: openSettings fills the
 * store with an account, its devices and any extra setup, logs in through the app's own login
 * call, then opens the settings tab and one of its options. Tests then click through views, wait
 * on the store or on dialogs, and read the intents the activities start. DownloadRows and
 * finishDownloads together play the phone's download service: the app queues requests,
 * finishDownloads fetches or fails them, and the shadow's query reports fixed statuses. Each test
 * sets main through showSettings before any helper that reads it is called.
 */
package com.fenmenix.rawbike

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.database.MatrixCursor
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import backendstub.Account
import backendstub.Backend
import backendstub.Device
import backendstub.Receipt
import com.fenmenix.rawbike.controller.webservices.LoginSignUpWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.UserLoginRequestModel
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.modal.responsemodel.ReceiptData
import com.fenmenix.rawbike.modal.responsemodel.UserResponseModel
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.activities.receipt_data.ReceiptActivity
import com.fenmenix.rawbike.view.activities.receipt_data.ReceiptPdfViewActivity
import com.fenmenix.rawbike.view.activities.startup.LogoutActivity
import com.fenmenix.rawbike.view.adapter.MonthAdapterReceipt
import com.fenmenix.rawbike.view.adapter.ReceiptsDailogAdapter
import com.fenmenix.rawbike.view.adapter.YearAdapter
import com.fenmenix.rawbike.view.dialogs.ConfirmationAlertDialog
import com.fenmenix.rawbike.view.dialogs.ConfirmationDeleteAccountDialog
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.dialogs.ReceiptViewerDialog
import com.fenmenix.rawbike.view.dialogs.ReceiptsDialog
import com.fenmenix.rawbike.view.fragments.AccountSettingsFragment
import com.fenmenix.rawbike.view.fragments.ExtendedInformationFragment
import com.fenmenix.rawbike.view.fragments.ExternalVoltageFragment
import com.fenmenix.rawbike.view.fragments.NotificationsSettingFragment
import com.fenmenix.rawbike.view.fragments.SecurityFragment
import com.fenmenix.rawbike.view.fragments.bottom_bar.SettingsFragment
import com.github.barteksc.pdfviewer.PDFView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * Registers the DownloadRows shadow for every test in this class, so any DownloadManager the app
 * gets uses it.
 */
@Config(shadows = [SettingsJobsTest.DownloadRows::class])
class SettingsJobsTest : AppTest() {

    /**
     * A query to the phone's download service gives the rows as they stood when asked, as a content provider's
     * cursor does. Robolectric's cursor reads each status anew, so a download that finished between two reads of
     * one row would be seen pending and then done, and reported twice.
     */
    @Implements(DownloadManager::class)
    class DownloadRows : ShadowDownloadManager() {
        /**
         * Reads the live cursor through to its end inside use, so it is closed before the copy is
         * returned. Only the status column is copied, and each status is read once per row.
         */
        @Implementation
        override fun query(query: DownloadManager.Query): Cursor = super.query(query).use { live ->
            MatrixCursor(arrayOf(DownloadManager.COLUMN_STATUS)).apply {
                while (live.moveToNext()) addRow(arrayOf(live.getInt(live.getColumnIndex(DownloadManager.COLUMN_STATUS))))
            }
        }
    }

    /**
     * The Account object added to the store in openSettings. Tests read its password, email and
     * notifications to see what the app sent.
     */
    private lateinit var account: Account
    /**
     * Replaced each time showSettings runs, so top(), row() and the click checks always look at
     * the latest main screen.
     */
    private lateinit var main: MainActivity2

    /**
     * Calls waitFor with a condition that already holds. Every click and every scroll in this
     * class goes through it before views are looked up.
     */
    private fun idle() = waitFor { true }

    /** Logs in through the app's own call (the stand-in adds a login row) and keeps the token as the app does. */
    private fun login(password: String = account.password) {
        // Set from the callback. The wait below ends only once the login reply has landed.
        var token: String? = null
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        LoginSignUpWebServices.userlogin(host, UserLoginRequestModel(account.email, password), object : ResponseCallback {
            override fun onSuccess(response: Any) { token = (response as UserResponseModel).AccessToken }
            // An error or a failure throws inside the callback, so a login the backend rejects
            // fails the test and does not hang it.
            override fun onError(error: String) = throw AssertionError(error)
            override fun onFailure(throwable: Throwable) = throw throwable
        })
        waitFor("login") { token != null }
        // The host activity exists only to give the login call a context, and it is finished once
        // the token is in.
        host.finish()
        // These are the keys and values the app reads for a saved login. The next MainActivity2
        // built therefore starts logged in.
        SharedPrefs.save("ACCESS_TOKEN", token)
        SharedPrefs.save("IS_USER_LOGIN", true)
    }

    /** An account on the stand-in ([setup] adds to it), logged in, on the settings tab, then option [row] (-1: none). */
    private fun openSettings(row: Int = -1, devices: Int = 0, setup: Account.() -> Unit = {}): Fragment {
        // Account, devices and setup all go in within one store block, so setup can add to the
        // same account and lists.
        store {
            account = Account(nextId(), "Anna Berg", "anna@example.com", "secret1").also { accounts.add(it) }
            // Device i gets the imei "86123456789012" followed by i. Device 0 is therefore
            // "861234567890120", the imei that deviceArgs looks up in the later tests.
            repeat(devices) { this.devices.add(Device(nextId(), account.id, "86123456789012$it", "Bike $it")) }
            account.setup()
        }
        login()
        return showSettings(row)
    }

    private fun showSettings(row: Int): Fragment {
        // A fresh MainActivity2 each call. accountLogsOutAndDeletes calls this again after logout
        // has started another screen.
        main = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        click(main.findViewById<View>(R.id.mRlBottomBar).findViewById(R.id.iv_settings))
        // row counts the options list from 0. In these tests 0 is account, 1 notifications, 2
        // security and 3 subscriptions, while 4 and 5 open web links.
        if (row >= 0) click(row(main.findViewById(R.id.rv_settings_options), row).findViewById(R.id.option_card))
        return top()
    }

    private fun top() = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    private fun click(v: View) { v.performClick(); idle() }

    private fun row(rv: RecyclerView, position: Int): View {
        // A row that has not been laid out has no view holder, and the !! below would throw.
        // Scrolling to it and idling first makes the holder exist.
        rv.scrollToPosition(position)
        idle()
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun type(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    private fun settled() = waitFor("reply") { !ProgressDialog.isDialogShowing() }

    /**
     * Gives the message text of the error dialog while it is showing. When no dialog is showing,
     * toString on the null text gives the string "null", so comparisons with a real message fail.
     */
    private fun errorShown() = ErrorMessageDialog.dialog?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.mTvMessage)?.text.toString()

    /**
     * Throws if the activity started nothing since the last check.
     */
    private fun nextStarted(from: Activity): Intent = takeStarted(from)!!

    /** Does the phone's download service's work: fetches every waiting request to its destination, or fails it when not [ok]. */
    private fun finishDownloads(from: Activity, ok: Boolean = true) {
        val dm = shadowOf(from.getSystemService(DownloadManager::class.java))
        // Request ids are read as 0 up to requestCount. Requests already successful or failed are
        // skipped, so a second call handles only new ones: after the first receipt download, id 0
        // is done and only id 1 is failed at the second call.
        for (id in 0L until dm.requestCount) {
            val request = shadowOf(dm.getRequest(id))
            if (request.status == DownloadManager.STATUS_SUCCESSFUL || request.status == DownloadManager.STATUS_FAILED) continue
            // Fetches the request's URI from the test backend and writes the bytes to the
            // destination path, creating its folders first.
            if (ok) File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(URL(request.uri.toString()).readBytes())
            // The status is only changed after the file is fully written, so a query that sees
            // success also finds the file complete.
            synchronized(ShadowDownloadManager::class.java) { request.status = if (ok) DownloadManager.STATUS_SUCCESSFUL else DownloadManager.STATUS_FAILED }
        }
    }

    /** Lets the arrows' turns run to their end. */
    private fun spin() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** A device of the account as the device screens hand it to the fragments they open. */
    private fun deviceArgs(imei: String) = Bundle().apply {
        // first throws if no device of the store has that imei.
        val d = store { devices.first { it.imei == imei } }
        // Only id, name and imei come from the device. Every other field is empty, zero, false or
        // null.
        putSerializable("DEVICE_DATA", GetPositionArrayData(d.id, d.name, d.imei, "", "", "", "", null, 0.0, 0.0, 0, "", null, null, "", "", 0,
            false, null, null, "", false, false, null, ""))
    }

    private fun receipt(date: String) {
        // Each receipt belongs to the current account, is of type "Card Payment" and has the given
        // instant as its date.
        store { receipts.add(Receipt(nextId(), account.id, null, Instant.parse(date), "Card Payment")) }
    }

    @Test
    fun settingsTabShowsNameSwitchesModeAndOpensLinks() {
        val settings = openSettings()
        // The name arrives by a network reply, so the test waits for it and does not read it at
        // once.
        waitFor("name") { settings.requireView().findViewById<TextView>(R.id.tv_account_name).text == "Anna Berg" }
        val options = main.findViewById<RecyclerView>(R.id.rv_settings_options)
        // Options 4 and 5 each start a view intent for an https address.
        for (link in 4..5) {
            click(row(options, link).findViewById(R.id.option_card))
            val open = nextStarted(main)
            assertEquals(Intent.ACTION_VIEW, open.action)
            assertTrue(open.dataString!!.startsWith("https://"))
        }
        // Only the night bits of uiMode are kept, so other configuration bits cannot make the
        // comparison pass.
        val night = main.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        click(main.findViewById(R.id.mllChangeMode))
        // The mode switch starts MainActivity2 anew. Building it from that intent shows whether
        // the night setting changed.
        val again = Robolectric.buildActivity(MainActivity2::class.java, nextStarted(main)).setup().get()
        assertNotEquals(night, again.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    @Test
    fun accountChangesEmailPasswordAndName() {
        val page = openSettings(0).requireView()
        waitFor("account") { page.findViewById<TextView>(R.id.mTvName).text == "Anna Berg" }
        // Waits for the account page, opens the form behind change, fills both fields and submits.
        // second defaults to empty for forms with a single field.
        fun update(change: Int, first: String, second: String = "") {
            waitFor("account page") { top() is AccountSettingsFragment }
            click(top().requireView().findViewById(change))
            val form = top().requireView()
            type(form, R.id.mEdFirst, first)
            type(form, R.id.mEdtSecond, second)
            click(form.findViewById(R.id.mTvOk))
        }
        update(R.id.mTvChangeEmail, "new@example.com", "new@example.com")
        waitFor("email") { main.findViewById<TextView>(R.id.mTvEmail).text == "new@example.com" }
        // For the password form the first field is the current password and the second the new
        // one, so this submit carries a wrong current password.
        update(R.id.mTvChangePass, "wrong", "secret2")
        waitFor("wrong password") { errorShown() == "wrong password" }
        val form = top().requireView()
        // Only the current password is typed again. The new one, "secret2", is still in the second
        // field.
        type(form, R.id.mEdFirst, "secret1")
        click(form.findViewById(R.id.mTvOk))
        waitFor("password") { account.password == "secret2" }
        update(R.id.mTvChangeName, "Anna B")
        waitFor("name") { main.findViewById<TextView>(R.id.mTvName).text == "Anna B" }
        // Read from the store, so the email change must still hold after the password and name
        // changes.
        assertEquals("new@example.com", store { account.email })
    }

    @Test
    fun updateChecksShowTheirMessagesAndSendNothing() {
        openSettings(0)
        click(main.findViewById(R.id.mTvChangeEmail))
        val form = top().requireView()
        // Each case fills the email form and submits. The order follows the checks: empty, badly
        // formed, confirmation missing, confirmation different.
        for ((first, second, message) in listOf(
            Triple("", "", R.string.please_enter_email),
            Triple("not-an-email", "", R.string.please_enter_valid_email),
            Triple("b@example.com", "", R.string.enter_confirm_new_email),
            Triple("b@example.com", "c@example.com", R.string.email_not_match)
        )) {
            type(form, R.id.mEdFirst, first)
            type(form, R.id.mEdtSecond, second)
            click(form.findViewById(R.id.mTvOk))
            assertEquals(main.getString(message), errorShown())
        }
        click(form.findViewById(R.id.iv_back))
        click(top().requireView().findViewById(R.id.mTvChangePass))
        val pass = top().requireView()
        // Submitting the password form with nothing typed must ask for the current password. With
        // only that typed, it must ask for the new one.
        click(pass.findViewById(R.id.mTvOk))
        assertEquals(main.getString(R.string.please_enter_current_password), errorShown())
        type(pass, R.id.mEdFirst, "secret1")
        click(pass.findViewById(R.id.mTvOk))
        assertEquals(main.getString(R.string.please_enter_new_password), errorShown())
        // None of these checks may reach the backend, so email and password stay as the account
        // was created.
        assertEquals("anna@example.com" to "secret1", store { account.email to account.password })
    }

    @Test
    fun accountReceiptDownloadsAndShows() {
        // The receipt is added inside setup, so the account has it before the app first asks for
        // receipts.
        val page = openSettings(0) { receipt("2026-03-04T10:00:00.000Z") }.requireView()
        waitFor("account") { page.findViewById<TextView>(R.id.mTvName).text == "Anna Berg" }
        click(page.findViewById(R.id.mTvDownloads))
        val list = ReceiptsDialog.dialog!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor("receipts") { list.adapter!!.itemCount == 1 }
        click(row(list, 0).findViewById(R.id.mImgDownload))
        // Without this nothing finishes the queued download, and the viewer never opens.
        finishDownloads(main)
        waitFor("viewer") { ReceiptViewerDialog.isDialogShow() }
        // One page shows that the downloaded file was opened as a PDF.
        assertEquals(1, ReceiptViewerDialog.dialog!!.findViewById<PDFView>(R.id.pdfView).pageCount)
        ReceiptViewerDialog.dialog!!.dismiss()
        click(page.findViewById(R.id.mTvDownloads))
        click(row(ReceiptsDialog.dialog!!.findViewById(R.id.mRecyclerView), 0).findViewById(R.id.mImgDownload))
        // This time the request ends failed. The app must then show an error and close its
        // progress dialog.
        finishDownloads(main, ok = false)
        waitFor("failure shown") { ErrorMessageDialog.isDialogShow() }
        assertFalse(ProgressDialog.isDialogShowing())
    }

    @Test
    fun accountLogsOutAndDeletes() {
        openSettings(0)
        click(main.findViewById(R.id.tv_logout))
        click(main.findViewById(R.id.mllThisDevice))
        assertEquals("logout_this", nextStarted(main).getStringExtra("logout_type"))
        showSettings(0)
        click(main.findViewById(R.id.mRlDeleteAccount))
        // Until the device list arrives, Delete points to the devices; this account has none.
        ConfirmationDeleteAccountDialog.dialog = null
        // Clicks Delete again on each check until the confirmation dialog shows, since earlier
        // clicks go to the device list.
        waitFor("confirmation") {
            top().requireView().findViewById<View>(R.id.mTvDelete).performClick()
            ConfirmationDeleteAccountDialog.isDialogShow()
        }
        val confirm = ConfirmationDeleteAccountDialog.dialog!!
        click(confirm.findViewById(R.id.imgRadio))
        click(confirm.findViewById(R.id.mTvDelete))
        val delete = nextStarted(main)
        assertEquals(LogoutActivity::class.java.name, delete.component!!.className)
        assertEquals("account_delete", delete.getStringExtra("logout_type"))
    }

    @Test
    fun notificationSwitchesShowAndSendTheStandInSettings() {
        // Same order as the switch rows, so index 5 is geofenceExit and index 2 ignitionOn.
        val rows = listOf("deviceOnline", "deviceOffline", "ignitionOn", "ignitionOff", "geofenceEnter", "geofenceExit",
            "deviceOverspeed", "alarmVibration", "alarmLowBattery", "alarmPowerCut")
        // Three notifications are on at the start: rows 0, 5 and 7.
        val page = openSettings(1) { notifications.addAll(listOf("deviceOnline", "geofenceExit", "alarmVibration")) }
        val list = page.requireView().findViewById<RecyclerView>(R.id.rv_notification_switch)
        waitFor("switches") { list.adapter != null }
        // A row counts as on when its switch image was made from R.drawable.selected.
        fun shown() = rows.indices.filter { shadowOf(row(list, it).findViewById<ImageView>(R.id.iv_switch).drawable).createdFromResId == R.drawable.selected }
        assertEquals(listOf(0, 5, 7), shown())
        click(row(list, 5))
        waitFor("geofenceExit off") { "geofenceExit" !in account.notifications }
        settle() // each change is sent twice: both land before the next
        assertEquals(listOf(0, 7), shown())
        // Not every switch is on, so this all button turns every one on.
        click(page.requireView().findViewById(R.id.mImgAll))
        waitFor("all on") { account.notifications == rows.toSet() }
        settle()
        click(row(list, 2))
        waitFor("ignitionOn off") { "ignitionOn" !in account.notifications }
        settle()
        // rows.indices - 2 is every index but 2, here 0, 1 and 3 through 9.
        assertEquals(rows.indices - 2, shown())
        click(page.requireView().findViewById(R.id.mImgAll))
        waitFor("all again") { account.notifications == rows.toSet() }
        settle()
        // With every switch on, the same button turns them all off.
        click(page.requireView().findViewById(R.id.mImgAll))
        waitFor("all off") { account.notifications.isEmpty() }
        settle()
        click(row(list, 0))
        waitFor("deviceOnline on") { account.notifications == setOf("deviceOnline") }
    }

    @Test
    fun securityListsLoginsRefreshesClearsAndLogsOutAll() {
        val page = openSettings(2).requireView()
        val list = page.findViewById<RecyclerView>(R.id.rv_logged_in_devices)
        waitFor("history") { list.adapter?.itemCount == 1 }
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called directly in place of a swipe gesture.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(page.findViewById(R.id.mSwipeLayout)) as SwipeRefreshLayout.OnRefreshListener
        // A second login adds a second history row, which the refresh must show.
        login()
        refresh.onRefresh()
        waitFor("two logins") { list.adapter?.itemCount == 2 }
        click(page.findViewById(R.id.tv_clear_history))
        waitFor("cleared") { page.findViewById<View>(R.id.tv_no_devices).visibility == View.VISIBLE }
        assertTrue(store { loginHistory.isEmpty() })
        login()
        refresh.onRefresh()
        // After clearing, a new login must bring the list back and hide the empty text.
        waitFor("one login shown") { list.visibility == View.VISIBLE && list.adapter?.itemCount == 1 }
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_no_devices).visibility)
        // A removal the server refuses leaves the history shown and says so.
        (top() as SecurityFragment).getResponseCallbackRemove().onSuccess("""{"message":"Not removed","Successful":false}""")
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals("Not removed", errorShown())
        click(page.findViewById(R.id.tv_log_out_all))
        assertEquals("logout_all", nextStarted(main).getStringExtra("logout_type"))
    }

    @Test
    fun subscriptionTabsSplitUnpaidAndPaidAndOpenReceipts() {
        // Both devices start without an active subscription, so the active tab has no receipts
        // link and the inactive list holds two rows.
        val page = openSettings(3, devices = 2).requireView()
        val pager = page.findViewById<ViewPager>(R.id.viewpager)
        waitFor("tabs") { pager.adapter != null }
        // Gives the pager time to create its pages' views before requireView reads them.
        idle()
        fun tab(i: Int) = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(i).requireView()
        assertEquals(View.GONE, tab(0).findViewById<View>(R.id.mTvReceipts).visibility)
        assertEquals(2, tab(1).findViewById<RecyclerView>(R.id.rv_inactive_subscription).adapter!!.itemCount)
        // Device 0 becomes active for thirty more days. Reopening option 3 must then list it in
        // the active tab.
        store { devices[0].subscription.apply { active = true; validUntil = Instant.now().plus(30, ChronoUnit.DAYS) } }
        // Leaves the subscriptions page so that the click below opens it again with fresh data.
        main.supportFragmentManager.popBackStackImmediate()
        click(row(main.findViewById(R.id.rv_settings_options), 3).findViewById(R.id.option_card))
        val again = top().requireView().findViewById<ViewPager>(R.id.viewpager)
        waitFor("tabs again") { again.adapter != null }
        idle()
        val active = (again.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(0).requireView()
        assertEquals(1, active.findViewById<RecyclerView>(R.id.rv_active_subscription).adapter!!.itemCount)
        click(active.findViewById(R.id.mTvReceipts))
        assertEquals(ReceiptActivity::class.java.name, nextStarted(main).component!!.className)
    }

    @Test
    fun receiptsGroupByMonthDownloadInBatchesAndShare() {
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // On a phone the Downloads folder lies in the external storage that FileProvider shares.
        ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath())
        openSettings()
        // Four receipts: two in June of one year, one in May of that year, and one in June of the
        // year before.
        for (d in listOf("2025-06-20T10:00:00.000Z", "2025-06-02T10:00:00.000Z", "2025-05-15T10:00:00.000Z", "2024-06-15T10:00:00.000Z")) receipt(d)
        val screen = Robolectric.buildActivity(ReceiptActivity::class.java).setup().get()
        val months = screen.findViewById<RecyclerView>(R.id.mRecyclerMonth)
        waitFor("receipts") { months.adapter != null }
        val groups = (months.adapter as MonthAdapterReceipt).arrayList
        // Months are listed May then June, and June keeps its three receipts with the later year
        // first.
        assertEquals(listOf("May" to listOf("2025"), "June" to listOf("2025", "2025", "2024")), groups.map { g -> g.title to g.list.map { it.year } })
        fun pick(month: Int, item: Int) {
            // Opens the month's list of receipts with the arrow, then lets the turn run so that
            // the nested list is laid out.
            click(row(months, month).findViewById(R.id.mImgArrow))
            spin()
            click(row(row(months, month).findViewById(R.id.mRecyclerYear), item).findViewById(R.id.mTvSelect))
        }
        // Fetches the selected receipts, finishes their downloads, waits for the viewer to be
        // started and returns the file paths it was given.
        fun download(): ArrayList<*> {
            click(screen.findViewById(R.id.mBtnGetReceipts))
            finishDownloads(screen)
            var viewer: Intent? = null
            waitFor("viewer") { viewer = takeStarted(screen); viewer?.component?.className == ReceiptPdfViewActivity::class.java.name }
            return viewer!!.getSerializableExtra("FILE_PATH") as ArrayList<*>
        }
        // June's third entry, the receipt from the earlier year.
        pick(1, 2)
        val first = ArrayList(download()) // the viewer's copy, as a phone hands it over
        assertEquals(1, first.size)
        // Adds May's receipt. The June receipt stays selected, so the next batch holds two files.
        pick(0, 0)
        val files = download()
        // Two different paths, neither of them one from the first batch.
        assertEquals(2, files.toSet().size)
        assertTrue(files.none { it in first })
        // May and June are open; closing June turns its arrow back, and May's stays turned.
        click(row(months, 1).findViewById(R.id.mImgArrow))
        spin()
        // rotation % 360 makes turns comparable: May's arrow stays at 270, June's is back at 0.
        assertEquals(listOf(270f, 0f), (0..1).map { row(months, it).findViewById<View>(R.id.mImgArrow).rotation % 360 })
        val viewer = Robolectric.buildActivity(ReceiptPdfViewActivity::class.java,
            Intent(screen, ReceiptPdfViewActivity::class.java).putExtra("FILE_PATH", files)).setup().get()
        click(viewer.findViewById(R.id.mImgDownload))
        // The share goes through a chooser. The real share intent is its EXTRA_INTENT, and it
        // carries one URI per file.
        val share = nextStarted(viewer).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertEquals(2, share.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
    }

    @Test
    fun receiptRowsShowTheirOwnTypeAndAFailedSizeLeavesTheSizeEmpty() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Two receipts of different types, bound one after the other into the same holder below.
        val years = YearAdapter(host, arrayListOf(ReceiptData("2025", "Card Payment", "a", false), ReceiptData("2025", "Invoice", "b", false)),
            object : YearAdapter.OnClickReceipt { override fun onClickReceiptsYear(position: Int, link: String) {} })
        val size = TextView(host)
        // "no link" is not a URL, so the size fetch fails, and the size text must stay empty.
        val task = ReceiptsDailogAdapter(arrayListOf(), object : ReceiptsDailogAdapter.OnClickDownloadReceipt {
            override fun onClickDownload(link: String, pos: Int) {}
        }).DownloadFileFromURL(size).execute("no link")
        waitFor("size") { task.status == AsyncTask.Status.FINISHED }
        assertEquals("", size.text.toString())
        val holder = years.onCreateViewHolder(FrameLayout(host), 0)
        years.onBindViewHolder(holder, 0)
        years.onBindViewHolder(holder, 1) // the row's view, recycled for the next receipt
        assertEquals("", holder.mTvType.text.toString())
    }

    @Test
    fun voltageLevelsShowOnceAndAFailedUpdateIsTold() {
        openSettings(devices = 1)
        val voltage = ExternalVoltageFragment().apply { arguments = deviceArgs("861234567890120") }
        val fm = main.supportFragmentManager
        // Detaching and attaching the fragment makes its view again. The list must still hold six
        // levels, with none repeated.
        fm.beginTransaction().add(R.id.fragment_container, voltage).commitNow()
        // Its view is made again, as when the screen comes back from the back stack.
        fm.beginTransaction().detach(voltage).commitNow()
        fm.beginTransaction().attach(voltage).commitNow()
        val levels = voltage.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        idle()
        assertEquals(6, levels.adapter!!.itemCount)
        // A backend is started and stopped at once, and only its URL is kept.
        System.setProperty("rawbike.backend", Backend.start().let { gone -> gone.url.also { gone.stop() } }) // nothing answers there
        click(row(levels, 2).findViewById(R.id.mImgVolt))
        click(ConfirmationAlertDialog.dialog!!.findViewById(R.id.mTvDelete))
        waitFor("failure shown") { ErrorMessageDialog.isDialogShow() }
        // Set back before the asserts, so a failing assert does not leave the next tests pointed
        // at the dead URL.
        System.setProperty("rawbike.backend", backend.url)
        assertEquals(main.getString(R.string.something_went_wrong), errorShown())
        assertFalse(ProgressDialog.isDialogShowing())
    }

    @Test
    fun repliesLandingAfterTheirScreenIsGoneChangeNothing() {
        openSettings(devices = 1)
        settle()
        val fm = main.supportFragmentManager
        val account = AccountSettingsFragment()
        val notifications = NotificationsSettingFragment()
        val info = ExtendedInformationFragment().apply { arguments = deviceArgs("861234567890120") }
        // The stand-in holds each screen's request until the screen is gone; then the replies land.
        store {
            for (screen in listOf(account, notifications, info)) {
                fm.beginTransaction().add(R.id.fragment_container, screen).commitNow()
                fm.beginTransaction().remove(screen).commitNow()
            }
        }
        settle()
        // The settings fragment is removed too, so all three callbacks below belong to screens
        // that are gone.
        val settings = fm.findFragmentByTag("settingfragment")!! as SettingsFragment
        fm.beginTransaction().remove(settings).commitNow()
        // Each callback gets the invalid-token error after its screen is gone. None of them may
        // show an error dialog.
        for (reply in listOf(settings.responseCallback, account.responseCallback, notifications.accountNotificationsCallback)) reply.onError(Backend.INVALID_TOKEN)
        assertFalse(ErrorMessageDialog.isDialogShow())
    }
}
