/*
 * Boots the manifest's application under Robolectric with native graphics, then starts whichever
 * activity the package's launch intent names. It checks that the application has started Koin and
 * registered itself on EventBus, that the main menu lists three rows, and that the tab labels are
 * visible. Texts are gathered by a recursive walk over visible views; the walk is printed, and the
 * whole decor view is drawn into a PNG.
 */
package com.taldevio.ccghn

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.item.NavAdapter
import androidx.test.core.app.ApplicationProvider
import com.alsaren.xxsdf.TimerApplication
import com.gm.alarm.cutesound.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import server.StandInServer
import java.io.File

/**
 * Starts the app as Android would, with the stand-in server up: the manifest's Application, then its
 * launcher activity. Run on its own (README), it prints the texts the main screen shows and saves it
 * as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun startsTheApplicationAndShowsTheMainScreen() {
        val app = ApplicationProvider.getApplicationContext<TimerApplication>()
        StandInServer.start(app)
        // GlobalContext is Koin's global container; a non-null value means Koin has been started.
        assertNotNull(GlobalContext.getOrNull())
        assertTrue(EventBus.getDefault().isRegistered(app))

        // The launcher class comes from the launch intent rather than being named, so the test
        // follows the manifest.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        assertTrue(activity is MainActivity)
        val rows = (activity.findViewById<RecyclerView>(R.id.rv_menu)!!.adapter as NavAdapter).data
        assertEquals(listOf("计时器", "个人中心", "拍照翻译"), rows.map { it.name })

        val root = activity.window.decorView
        texts(root).forEach { println("screen text: $it") }
        assertTrue(texts(root).containsAll(listOf("闹钟", "节气", "更多")))
        // coerceAtLeast(1) keeps createBitmap from throwing on a zero-sized root.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and opening the stream fails if the
        // target folder is missing.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Depth-first: a hidden view prunes its whole subtree, a TextView contributes its text unless
     * blank, and a ViewGroup concatenates its children's texts in order.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
