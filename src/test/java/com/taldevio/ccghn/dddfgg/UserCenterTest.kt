/*
 * Tests the user centre screen under Robolectric, with StandInServer started before each test.
 * userCentre reaches the screen as a user would, through MainActivity's menu. login types a phone
 * number, requests a code, reads the recorded code back with StandInServer.sentCode and lets the
 * caller change it before submitting. The tests cover SMS login, the switch persisting, the SDK
 * agreement page and logout; revoking, which must clear prefs, alarms, download rows,
 * notifications and files; deleting, which asks twice; and a rejected code.
 */
package com.taldevio.ccghn.dddfgg

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentValues
import android.database.DatabaseUtils
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.adapter.item.NavAdapter
import app.clock.core.alarm.store.AlarmUtils
import app.clock.core.alarm.store.alarm
import app.clock.core.alarm.store.idleUntil
import app.clock.core.data.store.AlarmStore
import app.util.core.PrefsUtil
import com.alsaren.xxsdf.TimerApplication
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.MainActivity
import com.taldevio.ccghn.auth.LoginActivity
import common.feature.main.web.AgreementPage
import core.privacy.agreement.PrivacyAgreement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.File
import java.time.Duration
import app.ring.download.DownloadDbHelper

@RunWith(RobolectricTestRunner::class)
class UserCenterTest {
    private val app = ApplicationProvider.getApplicationContext<TimerApplication>()
    /**
     * The centre shows this number masked as 138****8000, keeping the first three and last four
     * digits.
     */
    private val phone = "13800138000"

    @Before
    fun startServer() = StandInServer.start(app)

    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

    /**
     * Returns a String so it compares equal to string literals.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun userCentre(): UserCenterActivity {
        // Skips the guide so MainActivity starts no other activity first.
        PrefsUtil.put("guide_shown", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = main.findViewById<RecyclerView>(R.id.rv_menu)!!
        // Idles so the menu lays out its rows before a holder is fetched by position.
        shadowOf(Looper.getMainLooper()).idle()
        // Finds the row by its name rather than by a fixed position.
        val row = (menu.adapter as NavAdapter).data.indexOfFirst { it.name == "个人中心" }
        menu.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        return Robolectric.buildActivity(UserCenterActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /**
     * code maps the code the server recorded for the phone to what gets typed, so a caller can
     * pass it through or spoil it.
     */
    private fun login(code: (String) -> String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_login_phone)!!.setText(phone)
        login.click(R.id.tv_send_code)
        // Sending is asynchronous; the test waits for the confirming toast before reading the
        // recorded code.
        idleUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        login.findViewById<EditText>(R.id.et_login_code)!!.setText(code(StandInServer.sentCode(phone)!!))
        login.click(R.id.tv_login)
        // Stops waiting on success, when the activity finishes, or on any other toast such as an
        // error, so a failed login does not hang.
        idleUntil { login.isFinishing || ShadowToast.getTextOfLatestToast() != "验证码已发送" }
        return login
    }

    /**
     * Presses tv_confirm on the most recently shown dialog.
     */
    private fun confirmLatestDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm)!!.performClick()

    @Test
    fun logInWithTheSmsCodeKeepTheSwitchReadAnAgreementAndLogOut() {
        val centre = userCentre()
        assertEquals("点击头像登录", centre.text(R.id.tv_phone))
        centre.click(R.id.iv_user_img)
        // Tapping the avatar while logged out starts LoginActivity for a result.
        val forResult = shadowOf(centre).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, forResult.intent.component!!.className)
        val login = login { it }
        assertEquals(200, shadowOf(login).resultCode)
        // The login's result code 200 is delivered to the centre by hand with receiveResult.
        shadowOf(centre).receiveResult(forResult.intent, 200, null)
        assertEquals("138****8000", centre.text(R.id.tv_phone))
        assertEquals("退出登录", centre.text(R.id.tv_logout))

        centre.click(R.id.cb_switch)
        // Saving the switch is asynchronous; once stored, a freshly built centre must show it
        // checked.
        idleUntil { PrefsUtil.getBoolean("isCheck") }
        assertTrue(Robolectric.buildActivity(UserCenterActivity::class.java).setup().get().findViewById<CheckBox>(R.id.cb_switch)!!.isChecked)

        centre.click(R.id.ll_sdk)
        val page = Robolectric.buildActivity(AgreementPage::class.java, shadowOf(centre).nextStartedActivity).setup().get()
        assertEquals("第三方SDK列表", page.text(R.id.tv_agreement_title))
        assertTrue(page.text(R.id.tv_agreement_text).contains("友盟统计SDK"))

        centre.click(R.id.tv_logout)
        assertEquals("点击头像登录", centre.text(R.id.tv_phone))
        assertFalse(PrefsUtil.getBoolean("is_login"))
    }

    @Test
    fun revokingClearsPrefsAlarmsDownloadsNotificationsCacheAndFilesThenLeaves() {
        val alarm = alarm(5, 450, 127)
        AlarmStore.addAlarm(alarm)
        // Exactly one alarm is now in AlarmManager for the revoke to cancel.
        AlarmUtils.scheduleAlarm(alarm, 3600)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertEquals(1, alarms.scheduledAlarms.size)
        // A download row, prefs, a notification and one file each in the cache and files folders
        // are planted, so the test can show the revoke removes each.
        DownloadDbHelper(app).use { it.writableDatabase.insert("table_download", null, ContentValues().apply { put("DOWNLOAD_ID", "ring") }) }
        listOf("push" to true, "privacy_agreed" to true, "alarm_id" to 5, "is_login" to true).forEach { PrefsUtil.put(it.first, it.second) }
        val notifications = app.getSystemService(NotificationManager::class.java)
        notifications.notify(1, Notification())
        val files = listOf(File(app.cacheDir, "photo.jpg"), File(app.filesDir, "ring.aac")).onEach { it.writeText("x") }

        val centre = userCentre()
        centre.click(R.id.ll_delete_user)
        confirmLatestDialog()
        // Three seconds of looper time let the clearing work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        assertTrue(AlarmStore.loadAlarms().isEmpty())
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals(0L, DownloadDbHelper(app).use { DatabaseUtils.queryNumEntries(it.readableDatabase, "table_download") })
        // Because push is read with a default of true, it must be stored as false, not just
        // removed.
        assertFalse(PrefsUtil.getBoolean("push", true) || PrivacyAgreement.isAgreed() || PrefsUtil.getBoolean("is_login"))
        // alarm_id is read with a default of −1, so it must be stored as 0.
        assertEquals(0, PrefsUtil.getInt("alarm_id", -1))
        assertEquals(0, shadowOf(notifications).size())
        assertTrue(files.none { it.exists() })
        // The centre must close once clearing is done.
        assertTrue(centre.isFinishing)
    }

    @Test
    fun deletingTheAccountAsksTwiceBeforeClearing() {
        AlarmStore.addAlarm(alarm(5, 450, 127))
        val centre = userCentre()
        centre.click(R.id.ll_delete)
        // The first confirm only opens a second dialog; the alarm survives the wait and the latest
        // dialog is a new one.
        val first = ShadowDialog.getLatestDialog()
        confirmLatestDialog()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1, AlarmStore.loadAlarms().size)
        assertNotSame(first, ShadowDialog.getLatestDialog())
        confirmLatestDialog()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(AlarmStore.loadAlarms().isEmpty())
    }

    @Test
    fun aWrongCodeShowsTheServersMessageAndLogsNobodyIn() {
        // Appending 0 spoils the code; the toast must carry the server's error message.
        val login = login { it + "0" }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing || PrefsUtil.getBoolean("is_login"))
    }
}
