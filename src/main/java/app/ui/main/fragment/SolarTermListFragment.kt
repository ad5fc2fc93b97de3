/*
 * Shows a list of solar terms fetched from a network API, using an app key cached in PrefsUtil
 * under "appkey". setupViews calls checkAppKey, which either reuses the cached key or requests one
 * through KeyInfro and caches it, then loadSolarTerms fetches the list in a coroutine and hands it
 * to the adapter. observeViewModel builds the adapter, wires item clicks that mark one item
 * selected and open SolarTermActivity, and sets the "is_solat" flag that onResume consumes to show
 * an ad. The load job is cancelled in onDestroy.
 */
package app.ui.main.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.util.prefs.ActivityDispatcher
import app.network.data.ApiClient
import app.camera.ui.LazyLoadFragment
import app.util.core.PrefsUtil
import android.text.TextUtils
import core.util.common.StatusBarHelper
import com.taldevio.ccghn.eerrdgg.SolarTermActivity
import com.taldevio.ccghn.eerrdgg.djhhs.SolarTerm
import com.gm.alarm.cutesound.R
import com.ny.key.KeyInfro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import core.util.common.LogUtil

class SolarTermListFragment : LazyLoadFragment() {
    // appkey
    var appKey: String? = ""

    /**
     * Null until observeViewModel creates it; the load and click paths dereference it with !!.
     */
    var adapter: JieqiAdapter? = null
    /**
     * Only the latest launched load is kept, so onDestroy cancels just that one.
     */
    var job: Job? = null

    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
    }
    override fun getLayoutId(): Int = R.layout.fragment_alarm_list

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the ad is shown, so each true value set in observeViewModel
        // yields at most one ad on the next resume.
        if (PrefsUtil.getBoolean("is_solat")) {
            PrefsUtil.put("is_solat", false)
            ActivityDispatcher.showAd(
                requireActivity(),
                requireView().findViewById<FrameLayout>(R.id.fy_solat_)
            )
        }
    }
    /**
     * 申请appkey
     */
    fun requestAccount() {
        // The callback runs loadSolarTerms whether or not a key came back; a null result leaves
        // appKey empty.
        KeyInfro.getAcccount("YOUR_APP_ID", false, "YOUR_ACCOUNT_ID") {
            appKey = it ?: ""
            PrefsUtil.put("appkey", it)
            loadSolarTerms()
        }
    }

    fun checkAppKey() {
        // TextUtils.isEmpty treats null and "" alike, so either case requests a fresh key instead
        // of reusing the cache.
        appKey = PrefsUtil.getString("appkey")
        if (TextUtils.isEmpty(appKey)) {
            requestAccount()
        } else
            loadSolarTerms()
    }

    fun loadSolarTerms() {
        // This scope is not tied to the fragment lifecycle, which is why the job is stored for
        // cancellation.
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                val jieqiApi = ApiClient(2).create()
                val jieqiRes = jieqiApi.getJieqi(appKey ?: "")
                // Any msg other than "ok" is logged and the list is left unchanged; exceptions
                // from the client or the cast below are likewise only logged.
                if (jieqiRes.msg != "ok") {
                    LogUtil.d(jieqiRes.msg)
                    return@launch
                }
                // Requires observeViewModel to have created the adapter.
                adapter!!.setData(jieqiRes.result.list as MutableList<SolarTerm>)
            } catch (e: Exception) {
                LogUtil.d(e.toString())
            }

        }
    }

    override fun setupViews() {
        checkAppKey()
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun observeViewModel() {
        StatusBarHelper.setTopPadding(
            requireActivity(),
            requireView().findViewById<RelativeLayout>(R.id.rl_cloud_top)
        )
        adapter = JieqiAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_cloud).adapter = adapter
        adapter!!.setOnItemClickListener { _, _, position ->
            ActivityDispatcher.dispatch(requireActivity()) {
                // Clearing every selector before setting the clicked one leaves exactly one item
                // selected; clicking position 2 of 5 sets items 0, 1, 3 and 4 false and item 2
                // true, then redraws the whole list.
                if (adapter!!.data != null) {
                    if (adapter!!.data.size > 0) {
                        for (i in 0 until adapter!!.data.size) {
                            adapter!!.data[i].setSelector(false)
                        }
                        adapter!!.data[position].setSelector(true)
                        adapter!!.notifyDataSetChanged()
                    }
                }
                // SolarTermActivity receives the clicked item's id under the "jieqiid" extra.
                startActivity(
                    Intent(
                        requireActivity(),
                        SolarTermActivity::class.java
                    ).putExtra("jieqiid", adapter!!.data[position].jieqiid)
                )
            }

        }
        // Set on each observeViewModel call, so the next onResume shows the ad once.
        PrefsUtil.put("is_solat", true)
    }

    override fun releaseData() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
