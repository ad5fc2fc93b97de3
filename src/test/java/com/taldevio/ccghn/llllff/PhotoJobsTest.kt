package com.taldevio.ccghn.llllff

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import app.dialog.core.PermissionDialog
import app.ui.dialog.PermissionTipDialog
import com.taldevio.ccghn.loooui.llllhh.SelectedPhotos
import common.ui.dialog.ConfirmDialog
import core.ui.main.components.FailedDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.adapter.item.MenuAdapter
import com.common.ui.feedback.FeedbackActivity
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.MainActivity
import com.taldevio.ccghn.llllff.cartoon.CartoonResultActivity
import com.taldevio.ccghn.llllff.cartoon.YOUATA
import com.taldevio.ccghn.llllff.ggghjh.YOUAST
import com.taldevio.ccghn.loooui.PhotoTranslateActivity
import common.base.ui.view.LanguageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import server.StandInServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PhotoJobsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun start() = StandInServer.start(app)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(5)
        }
        assertTrue(done())
    }

    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id)!!.performClick()

    /** A photo of that size in the device's gallery, with storage allowed. */
    private fun givePhoto(width: Int, height: Int) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        })!!
        val path = app.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }
        File(path).parentFile!!.mkdirs()
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", File(path))
    }

    private fun pickFirst(picker: Activity) {
        idle()
        picker.findViewById<RecyclerView>(R.id.rv_photos)!!.findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.menu_icon).performClick()
    }

    private fun allowAllFiles() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().path)
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    private fun lastSavedPicture() = ShadowMediaScannerConnection.getSavedPaths().last()

    private fun moreTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<LinearLayout>(R.id.ll_tabs)!!
        (0 until tabs.childCount).map { tabs.getChildAt(it) as TextView }.first { it.text == "更多" }.performClick()
        idle()
        return main
    }

    @Test
    fun feedbackFromTheMoreTabReachesTheServer() {
        val main = moreTab()
        click(main, R.id.ly_report)
        val feedback = next(main, FeedbackActivity::class.java)
        click(feedback, R.id.tv_feedback_submit)
        assertEquals("请写下您的意见或建议", ShadowToast.getTextOfLatestToast())
        val text = "闹钟铃声可以再大一点 ${System.nanoTime()}"
        feedback.findViewById<EditText>(R.id.et_feedback_content)!!.setText(text)
        click(feedback, R.id.tv_feedback_submit)
        idleUntil { feedback.isFinishing }
        assertTrue(File(System.getProperty("java.io.tmpdir"), "cutesound-stand-in/feedback.txt").readText().contains(text))
    }

    @Test
    fun aPhotoToolShowsTheServersEffectOfAPickedPhotoAndSavesIt() {
        givePhoto(6, 4)
        val main = moreTab()
        click(main, R.id.iv_mhl_more)
        val preview = next(main, YOUATA::class.java)
        assertEquals("漫画脸", preview.findViewById<TextView>(R.id.functional_display_title)!!.text)
        click(preview, R.id.tv_functional_display_immediate_use)
        val picker = next(preview, YOUAST::class.java)
        pickFirst(picker)
        val result = next(picker, CartoonResultActivity::class.java)
        click(result, R.id.rl_rmf)
        idleUntil { result.bitmap1 != null }
        assertEquals(6, result.bitmap1!!.width)
        allowAllFiles()
        click(result, R.id.tv_save)
        assertTrue(result.isFinishing)
        assertEquals(4, BitmapFactory.decodeFile(lastSavedPicture()).height)
    }

    @Test
    fun photoTranslationFromTheDrawerShowsTogglesRetranslatesAndSaves() {
        givePhoto(5, 3)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = main.findViewById<RecyclerView>(R.id.rv_menu)!!
        idle()
        val row = (menu.adapter as MenuAdapter).data.indexOfFirst { it.name == "拍照翻译" }
        menu.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val picker = next(main, YOUAST::class.java)
        pickFirst(picker)
        val translate = next(picker, PhotoTranslateActivity::class.java)
        val save = translate.findViewById<View>(R.id.tv_save)!!
        val photo = translate.findViewById<ImageView>(R.id.iv_translation_content)!!
        val hint = translate.findViewById<TextView>(R.id.tv_qh)!!
        idleUntil { save.visibility == View.VISIBLE }
        val translated = (photo.drawable as BitmapDrawable).bitmap
        assertEquals(5, translated.width)

        photo.performClick()
        assertEquals("点击图片切换译图", hint.text)
        photo.performClick()
        assertEquals("点击图片切换原图", hint.text)
        assertEquals(translated, (photo.drawable as BitmapDrawable).bitmap)

        click(translate, R.id.ly_translation)
        idle()
        val languages = (translate.supportFragmentManager.findFragmentByTag("language") as LanguageDialog).requireView()
        languages.findViewById<NumberPicker>(R.id.np_to).value = 2
        languages.findViewById<View>(R.id.tv_language_confirm).performClick()
        assertEquals("日语", translate.findViewById<TextView>(R.id.tv_to)!!.text)
        assertEquals(View.GONE, save.visibility)
        idleUntil { save.visibility == View.VISIBLE }

        save.performClick()
        assertTrue(translate.isFinishing)
        assertEquals(3, BitmapFactory.decodeFile(lastSavedPicture()).height)
    }

    @Test
    fun thePreviewExplainsAndAsksForStorageAndOpensThePickerOnlyWhenGranted() {
        for (answer in listOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)) {
            val preview = Robolectric.buildActivity(YOUATA::class.java, Intent().putExtra("contentType", 16)).setup().get()
            click(preview, R.id.tv_functional_display_immediate_use)
            (ShadowDialog.getLatestDialog() as PermissionDialog).findViewById<View>(R.id.tv_confirm)!!.performClick()
            val asked = shadowOf(preview).lastRequestedPermission
            preview.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { answer })
            idle()
            val granted = answer == PackageManager.PERMISSION_GRANTED
            assertEquals(granted, shadowOf(preview).nextStartedActivity?.component?.className == YOUAST::class.java.name)
            assertEquals(!granted, ShadowDialog.getLatestDialog() is PermissionTipDialog)
        }
    }

    @Test
    fun aPhotoTheServerCannotReadEndsInTheFailureOrNoTextDialog() {
        val notAnImage = File.createTempFile("photo", ".png").apply { writeText("not an image") }
        val result = Robolectric.buildActivity(CartoonResultActivity::class.java, Intent().putExtra("imageUri", notAnImage.path)).setup().get()
        click(result, R.id.rl_qtgmf)
        idleUntil { ShadowDialog.getLatestDialog() is FailedDialog }
        allowAllFiles()
        click(result, R.id.tv_save)
        assertEquals("图像合成失败，请重新合成", ShadowToast.getTextOfLatestToast())
        assertFalse(result.isFinishing)

        val photos = Intent().putExtra("photos", SelectedPhotos(arrayListOf(notAnImage.path)))
        listOf("from", "to", "fromTxt", "toTxt").forEach { photos.putExtra(it, "auto") }
        val translate = Robolectric.buildActivity(PhotoTranslateActivity::class.java, photos).setup().get()
        idleUntil { ShadowDialog.getLatestDialog() is ConfirmDialog }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content)!!.text.startsWith("没有检测到"))
        assertEquals(View.GONE, translate.findViewById<View>(R.id.tv_save)!!.visibility)
    }
}
