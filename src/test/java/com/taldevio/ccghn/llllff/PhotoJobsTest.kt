/*
 * Drives the photo features end to end under Robolectric: sending feedback, applying a server
 * effect to a picked photo, photo translation, the storage permission flow, and a file that is not
 * an image. Each test opens a screen with open and follows the intent that screen started with
 * next, which asserts the target class. It then clicks views that v finds by id. givePhoto writes
 * a real PNG behind a new gallery row, so the picker has one photo to show. savedHeight reads the
 * last gallery insert back to check what a save wrote. StandInServer.start runs before every test
 * so the server-backed steps have something to answer them.
 */
package com.taldevio.ccghn.llllff

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore.Images.Media
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.adapter.item.NavAdapter
import app.clock.core.alarm.store.idleUntil
import app.clock.core.alarm.store.mediaStore
import app.dialog.core.PermissionDialog
import app.ui.dialog.PermissionTipDialog
import com.common.ui.feedback.FeedbackActivity
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.MainActivity
import com.taldevio.ccghn.llllff.cartoon.CartoonResultActivity
import com.taldevio.ccghn.llllff.cartoon.YOUATA
import com.taldevio.ccghn.llllff.ggghjh.YOUAST
import com.taldevio.ccghn.loooui.PhotoTranslateActivity
import com.taldevio.ccghn.loooui.llllhh.SelectedPhotos
import common.base.ui.view.LanguageDialog
import core.ui.main.components.FailedDialog
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import server.StandInServer
import java.awt.image.BufferedImage
import java.io.File
import java.net.URLConnection
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PhotoJobsTest {
    /**
     * Shared by all helpers; shadowOf(app) is where permission grants are made and where
     * application-level started activities are read.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Runs before each test, so every test starts with the server running.
     */
    @Before
    fun start() = StandInServer.start(app)

    /**
     * Runs every task queued on the main looper so far; RecyclerView rows and posted callbacks
     * exist only after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start and resume, so its views exist and can be
     * clicked as soon as this returns.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent()) = Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Takes the intent that from most recently started, checks it names type, and builds type with
     * that same intent so its extras arrive. Robolectric removes the intent from the queue, so
     * each call moves exactly one screen forward.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T =
        open(type, shadowOf(from).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) })

    /**
     * The !! fails the test at once if the current layout has no view with that id.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)!!

    /** A photo of that size in the device's gallery, with storage allowed. */
    private fun givePhoto(width: Int, height: Int) {
        // Both storage permissions are granted before the row is inserted, so reading the gallery
        // is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // insert returns the new row's uri; the !! fails the test if the resolver returns null.
        val uri = app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(Media.DISPLAY_NAME, "photo.png")
            put(Media.MIME_TYPE, "image/png")
        })!!
        // Reads back the file path kept in the row's DATA column; only the row exists at this
        // point, so the file still has to be written there.
        val path = app.contentResolver.query(uri, arrayOf(Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        // The parent directory may not exist yet, and ImageIO.write cannot create it.
        File(path).parentFile!!.mkdirs()
        // A new TYPE_INT_RGB image is all black; only its width and height matter to the tests.
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", File(path))
    }

    /**
     * Idling first lets the RecyclerView lay out its rows; position 0 is the single photo that
     * givePhoto added.
     */
    private fun pickFirst(picker: Activity) {
        idle()
        // The click goes to the row's menu_icon child, not to the row itself.
        picker.v<RecyclerView>(R.id.rv_photos).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.menu_icon).performClick()
    }

    /**
     * Registers the external storage directory with ShadowEnvironment and grants
     * MANAGE_EXTERNAL_STORAGE, so saves that check for all-files access can go ahead.
     */
    private fun allowAllFiles() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().path)
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    /** The saved photo's height; its gallery entry gives the file's own type. */
    private fun savedHeight(): Int {
        // The last insert the resolver recorded is the row that the save just wrote.
        val values = shadowOf(app.contentResolver).insertStatements.last().contentValues
        val file = File(values.getAsString(Media.DATA))
        // The MIME type on the row must equal the type sniffed from the file's first bytes, so a
        // PNG file stored under image/jpeg would fail here.
        assertEquals(file.inputStream().buffered().use(URLConnection::guessContentTypeFromStream), values.getAsString(Media.MIME_TYPE))
        return BitmapFactory.decodeFile(file.path).height
    }

    /**
     * first throws NoSuchElementException if no tab reads 更多, and the cast throws if any tab child
     * is not a TextView.
     */
    private fun moreTab() = open(MainActivity::class.java).also { main ->
        val tabs = main.v<LinearLayout>(R.id.ll_tabs)
        (0 until tabs.childCount).map { tabs.getChildAt(it) as TextView }.first { it.text == "更多" }.performClick()
        // Lets the tab switch that the click posted run before the caller looks for views on that
        // tab.
        idle()
    }

    @Test
    fun feedbackFromTheMoreTabReachesTheServer() {
        // The feedback entry ly_report sits on the 更多 tab.
        val main = moreTab()
        main.v<View>(R.id.ly_report).performClick()
        val feedback = next(main, FeedbackActivity::class.java)
        // An empty submit must only show a toast and keep the screen open.
        feedback.v<View>(R.id.tv_feedback_submit).performClick()
        assertEquals("请写下您的意见或建议", ShadowToast.getTextOfLatestToast())
        // nanoTime makes the text different on every run, so text written to the file by an
        // earlier run cannot pass the check.
        val text = "闹钟铃声可以再大一点 ${System.nanoTime()}"
        feedback.v<EditText>(R.id.et_feedback_content).setText(text)
        feedback.v<View>(R.id.tv_feedback_submit).performClick()
        // Sending is asynchronous; the screen finishes once it is done.
        idleUntil { feedback.isFinishing }
        // Only containment is checked, so other text already in the file does not matter.
        assertTrue(File(System.getProperty("java.io.tmpdir"), "cutesound-stand-in/feedback.txt").readText().contains(text))
    }

    @Test
    fun aPhotoToolShowsTheServersEffectOfAPickedPhotoAndSavesIt() {
        // A 6 by 4 photo keeps width and height apart, so width 6 on the result and height 4 on
        // the saved file show that the size survived the server round trip.
        givePhoto(6, 4)
        val main = moreTab()
        main.v<View>(R.id.iv_mhl_more).performClick()
        val preview = next(main, YOUATA::class.java)
        assertEquals("漫画脸", preview.v<TextView>(R.id.functional_display_title).text)
        // The preview's title is checked first, then its use button leads to the YOUAST picker.
        preview.v<View>(R.id.tv_functional_display_immediate_use).performClick()
        val picker = next(preview, YOUAST::class.java)
        pickFirst(picker)
        val result = next(picker, CartoonResultActivity::class.java)
        // The rl_rmf click requests the effect; bitmap1 stays null until the server's image has
        // arrived.
        result.v<View>(R.id.rl_rmf).performClick()
        idleUntil { result.bitmap1 != null }
        assertEquals(6, result.bitmap1!!.width)
        // Save is only expected to finish the screen once all-files access is in place.
        allowAllFiles()
        mediaStore()
        result.v<View>(R.id.tv_save).performClick()
        // Saving closes the result screen right away, and the stored file must have the source
        // height of 4.
        assertTrue(result.isFinishing)
        assertEquals(4, savedHeight())
    }

    @Test
    fun photoTranslationFromTheDrawerShowsTogglesRetranslatesAndSaves() {
        // 5 by 3 here, so the translated width of 5 and the saved height of 3 trace back to this
        // photo.
        givePhoto(5, 3)
        val main = open(MainActivity::class.java)
        val menu = main.v<RecyclerView>(R.id.rv_menu)
        idle()
        // Finds the drawer row by its name in the adapter's data, not by a fixed position; if no
        // entry matches, indexOfFirst gives -1 and the !! fails.
        menu.findViewHolderForAdapterPosition((menu.adapter as NavAdapter).data.indexOfFirst { it.name == "拍照翻译" })!!.itemView.performClick()
        val picker = next(main, YOUAST::class.java)
        pickFirst(picker)
        val translate = next(picker, PhotoTranslateActivity::class.java)
        val save = translate.v<View>(R.id.tv_save)
        val photo = translate.v<ImageView>(R.id.iv_translation_content)
        // The save button only becomes visible once a translated image is in place.
        idleUntil { save.visibility == View.VISIBLE }
        val translated = (photo.drawable as BitmapDrawable).bitmap
        assertEquals(5, translated.width)

        // The first tap shows the other image along with the hint text, and the second tap must
        // bring back the same translated bitmap.
        photo.performClick()
        assertEquals("点击图片切换译图", translate.v<TextView>(R.id.tv_qh).text)
        photo.performClick()
        assertEquals(translated, (photo.drawable as BitmapDrawable).bitmap)

        // observeForever collects the names from every language list the view model emits,
        // including any emitted before the dialog opens.
        val offered = ArrayList<String>()
        translate.viewModel.languages.observeForever { list -> offered.addAll(list.map { it.name }) }
        translate.v<View>(R.id.ly_translation).performClick()
        idle()
        assertTrue("日语" in offered)
        val languages = ShadowDialog.getLatestDialog() as LanguageDialog
        // Value 2 on the target picker is expected to be 日语, as the next assertion on tv_to
        // checks.
        languages.findViewById<NumberPicker>(R.id.np_to)!!.value = 2
        languages.findViewById<View>(R.id.tv_language_confirm)!!.performClick()
        assertEquals("日语", translate.v<TextView>(R.id.tv_to).text)
        // Choosing a new target language starts a new translation, and save stays hidden until it
        // arrives.
        assertEquals(View.GONE, save.visibility)
        idleUntil { save.visibility == View.VISIBLE }

        mediaStore()
        save.performClick()
        assertTrue(translate.isFinishing)
        assertEquals(3, savedHeight())
    }

    @Test
    fun thePreviewExplainsAndAsksForStorageAndOpensThePickerOnlyWhenGranted() {
        // Runs the whole flow once with a denial and once with a grant, on a fresh preview each
        // time.
        for (answer in listOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)) {
            val preview = open(YOUATA::class.java, Intent().putExtra("contentType", 16))
            // The PermissionDialog explains the request first, and only its confirm button leads
            // to the system request.
            preview.v<View>(R.id.tv_functional_display_immediate_use).performClick()
            (ShadowDialog.getLatestDialog() as PermissionDialog).findViewById<View>(R.id.tv_confirm)!!.performClick()
            val asked = shadowOf(preview).lastRequestedPermission
            // Feeds the chosen answer back for every requested permission; IntArray(2) supplies it
            // for two of them.
            preview.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { answer })
            idle()
            val granted = answer == PackageManager.PERMISSION_GRANTED
            // The YOUAST picker must start only after a grant, and the PermissionTipDialog must
            // appear only after a denial.
            assertEquals(granted, shadowOf(preview).nextStartedActivity?.component?.className == YOUAST::class.java.name)
            assertEquals(!granted, ShadowDialog.getLatestDialog() is PermissionTipDialog)
        }
    }

    @Test
    fun aPhotoTheServerCannotReadEndsInTheFailureOrNoTextDialog() {
        // The file has a .png name but holds plain text, so decoding it fails whatever its name
        // says.
        val notAnImage = File.createTempFile("photo", ".png").apply { writeText("not an image") }
        val result = open(CartoonResultActivity::class.java, Intent().putExtra("imageUri", notAnImage.path))
        // Requests another effect on the unreadable file and waits until a FailedDialog is the
        // latest dialog.
        result.v<View>(R.id.rl_qtgmf).performClick()
        idleUntil { ShadowDialog.getLatestDialog() is FailedDialog }
        allowAllFiles()
        // With no effect result to save, save only shows a toast and the screen stays open.
        result.v<View>(R.id.tv_save).performClick()
        assertEquals("图像合成失败，请重新合成", ShadowToast.getTextOfLatestToast())
        assertFalse(result.isFinishing)

        // The same unreadable path goes to the translation screen, with all four language extras
        // set to auto.
        val photos = Intent().putExtra("photos", SelectedPhotos(arrayListOf(notAnImage.path)))
        listOf("from", "to", "fromTxt", "toTxt").forEach { photos.putExtra(it, "auto") }
        val translate = open(PhotoTranslateActivity::class.java, photos)
        // The ?. and == true treat a latest dialog without tv_content as not done yet, so the wait
        // continues.
        idleUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content)?.text?.startsWith("没有检测到") == true }
        // With no text found, there is nothing to save and the button stays hidden.
        assertEquals(View.GONE, translate.v<View>(R.id.tv_save).visibility)
    }
}
