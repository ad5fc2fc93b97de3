/*
 * Drives the main screen under Robolectric to the solar-terms tab and waits for its list to load,
 * with StandInServer started before each test. It checks that the year's 24 terms arrive in date
 * order, from 小寒 to 冬至. It then taps the third term and follows the started intent into
 * SolarTermActivity, checking its name, date, image and text sections.
 */
package app.ui.main.fragment

import app.clock.core.alarm.store.idleUntil
import app.util.core.PrefsUtil
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.MainActivity
import com.taldevio.ccghn.eerrdgg.SolarTermActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class SolarTermsTest {
    /**
     * A getter, so each access asks Robolectric for the current application rather than keeping
     * one instance in a field.
     */
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Starts StandInServer with the application before every test, ahead of any activity being
     * built.
     */
    @Before
    fun startServer() = StandInServer.start(app)

    @Test
    fun solarTermsTabListsTheYearAndOpensATerm() {
        // Marks the guide as already shown, so starting MainActivity does not launch the guide
        // first, as it does in GuideTest.
        PrefsUtil.put("guide_shown", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<LinearLayout>(R.id.ll_tabs)!!
        (0 until tabs.childCount).map { tabs.getChildAt(it) as TextView }.first { it.text == "节气" }.performClick()
        // Runs queued main-thread work so the fragment change from the tab click is committed
        // before the container is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails if the tab click did not put a SolarTermListFragment into fl_container.
        val adapter = (main.supportFragmentManager.findFragmentById(R.id.fl_container) as SolarTermListFragment).adapter!!
        // The list loads asynchronously, so idleUntil polls until the adapter holds data.
        idleUntil { adapter.data.isNotEmpty() }

        val terms = adapter.data
        assertEquals(24, terms.size)
        assertEquals(listOf("小寒", "冬至"), listOf(terms.first().name, terms.last().name))
        // Sorting the dates must leave their order unchanged, so the list arrives already
        // ascending.
        assertEquals(terms.map { it.date }.sorted(), terms.map { it.date })

        // Idles again so the RecyclerView lays out rows for the loaded data before a holder is
        // fetched by position.
        shadowOf(Looper.getMainLooper()).idle()
        val recycler = main.findViewById<RecyclerView>(R.id.recycler_cloud)!!
        // Position 2 is the third term; it must become the only selected row and is expected below
        // to be 立春.
        recycler.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf(2), terms.indices.filter { terms[it].selector })
        // The row click is expected to start SolarTermActivity; its intent is replayed into a real
        // activity.
        val intent = shadowOf(main).nextStartedActivity
        val detail = Robolectric.buildActivity(SolarTermActivity::class.java, intent).setup().get()
        val name = detail.findViewById<TextView>(R.id.tv_name)!!
        // The detail loads asynchronously, so the test waits until tv_name has text.
        idleUntil { name.text.isNotEmpty() }
        assertEquals("立春", name.text)
        // The detail shows the term's stored date without its first five characters.
        assertEquals(terms[2].date.substring(5), detail.findViewById<TextView>(R.id.tv_time)!!.text)
        // The image is checked through the resource id its drawable was created from.
        assertEquals(R.mipmap.ic_solar_lichun, shadowOf(detail.findViewById<ImageView>(R.id.bv_solat_img)!!.drawable).createdFromResId)
        // Each of the three text sections must have content, and its parent container must be
        // visible.
        for (section in listOf(R.id.tv_jianjie, R.id.tv_laiyi, R.id.tv_xisu)) {
            val text = detail.findViewById<TextView>(section)!!
            assertTrue(text.text.isNotEmpty() && (text.parent as View).visibility == View.VISIBLE)
        }
    }
}
