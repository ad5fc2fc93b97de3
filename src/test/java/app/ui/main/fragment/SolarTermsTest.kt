package app.ui.main.fragment

import app.util.core.PrefsUtil
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.gm.alarm.cutesound.R
import com.google.gson.JsonParser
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
import java.net.URL
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class SolarTermsTest {
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun startServer() = StandInServer.start(app)

    // Runs the main looper until [done] holds (the server's reply has been bound) or 10 s pass.
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun server(path: String) =
        JsonParser.parseString(URL(app.resources.getStringArray(R.array.api_base_urls)[1] + path).readText()).asJsonObject

    @Test
    fun solarTermsTabListsTheYearAndOpensATerm() {
        PrefsUtil.put("guide_shown", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<LinearLayout>(R.id.ll_tabs)!!
        (0 until tabs.childCount).map { tabs.getChildAt(it) as TextView }.first { it.text == "节气" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val adapter = (main.supportFragmentManager.findFragmentById(R.id.fl_container) as AlarmListFragment).adapter!!
        await { adapter.list.isNotEmpty() }

        val terms = adapter.list
        assertEquals(24, terms.size)
        assertEquals(listOf("小寒", "冬至"), listOf(terms.first().name, terms.last().name))
        assertEquals(terms.map { it.date }.sorted(), terms.map { it.date })
        // The current term is the last begun by today; before the year's first it is 冬至 (last December's).
        val begun = terms.count { it.date <= LocalDate.now().toString() }
        assertEquals(listOf(if (begun == 0) 23 else begun - 1), terms.indices.filter { terms[it].selector })

        shadowOf(Looper.getMainLooper()).idle()
        val recycler = main.findViewById<RecyclerView>(R.id.recycler_cloud)!!
        recycler.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf(2), terms.indices.filter { terms[it].selector })
        val intent = shadowOf(main).nextStartedActivity
        val detail = Robolectric.buildActivity(SolarTermActivity::class.java, intent).setup().get()
        val name = detail.findViewById<TextView>(R.id.tv_name)!!
        await { name.text.isNotEmpty() }
        assertEquals("立春", name.text)
        assertEquals(terms[2].date.substring(5), detail.findViewById<TextView>(R.id.tv_time)!!.text)
        assertEquals(R.mipmap.ic_solar_lichun, shadowOf(detail.findViewById<ImageView>(R.id.bv_solat_img)!!.drawable).createdFromResId)
        for (section in listOf(R.id.tv_jianjie, R.id.tv_laiyi, R.id.tv_xisu)) {
            val text = detail.findViewById<TextView>(section)!!
            assertTrue(text.text.isNotEmpty() && (text.parent as View).visibility == View.VISIBLE)
        }
    }

    @Test
    fun serverComputesTheTermDatesOfTheAskedYear() {
        val list = server("jieqi/query?year=2024").getAsJsonObject("result").getAsJsonArray("list")
        assertEquals(
            "01-06 01-20 02-04 02-19 03-05 03-20 04-04 04-19 05-05 05-20 06-05 06-21 " +
                "07-06 07-22 08-07 08-22 09-07 09-22 10-08 10-23 11-07 11-22 12-06 12-21",
            list.joinToString(" ") { it.asJsonObject["date"].asString.removePrefix("2024-") }
        )
        // 冬至 falls on Dec 22 in 2023, and in 2025 on Dec 21 at 23:03 China time, close to midnight.
        assertEquals("12.22", server("jieqi/detail?jieqiid=24&year=2023")["result"].asJsonObject["date"].asString)
        assertEquals("12.21", server("jieqi/detail?jieqiid=24&year=2025")["result"].asJsonObject["date"].asString)
        assertEquals("年份有误", server("jieqi/query?year=abc")["msg"].asString)
    }

    @Test
    fun detailOfAnUnknownTermBindsNothing() {
        assertEquals("节气不存在", server("jieqi/detail?jieqiid=0")["msg"].asString)
        val detail = Robolectric.buildActivity(SolarTermActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 1_000
        await { System.currentTimeMillis() > end }
        assertEquals("", detail.findViewById<TextView>(R.id.tv_name)!!.text.toString())
        assertEquals(View.GONE, detail.findViewById<View>(R.id.ly_jianjie)!!.visibility)
    }
}
