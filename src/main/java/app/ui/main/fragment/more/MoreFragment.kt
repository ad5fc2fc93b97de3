/*
 * Supplies fragment_more as its layout and turns taps on its views into screen launches. Binding
 * happens in observeViewModel, which links one report row to FeedbackActivity with feedbackType
 * 11. It also links four images that each hand a launch to ActivityDispatcher.dispatch, which may
 * then call openContent to start YOUATA with a fixed contentType. No state is kept between taps,
 * and each click builds a fresh Intent.
 */
package app.ui.main.fragment.more

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout

import com.common.ui.feedback.FeedbackActivity
import com.taldevio.ccghn.llllff.cartoon.YOUATA
import com.gm.alarm.cutesound.R

import app.util.prefs.ActivityDispatcher
import app.camera.ui.LazyLoadFragment
import com.widget.click.ClickBinder

class MoreFragment : LazyLoadFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_more
    }

    override fun setupViews() {
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun observeViewModel() {

        // requireView throws if no view exists yet, so this binding must run only after the
        // fragment's view is created.
        ClickBinder.bind(requireView().findViewById<LinearLayout>(R.id.ly_report), object : ClickBinder.Callback {
            override fun onClick() {
                startActivity(
                    Intent(
                        requireActivity(),
                        FeedbackActivity::class.java,
                    ).putExtra("feedbackType", 11)
                )
            }
        })

        ClickBinder.bind(requireView().findViewById<ImageView>(R.id.iv_mhl_more), object : ClickBinder.Callback {
            override fun onClick() {
                // The launch is handed over as a lambda, so openContent runs only if and when
                // ActivityDispatcher invokes it.
                ActivityDispatcher.dispatch(requireActivity()) { openContent(11) }
            }
        })

        ClickBinder.bind(requireView().findViewById<ImageView>(R.id.iv_tpld_more), object : ClickBinder.Callback {
            override fun onClick() {
                ActivityDispatcher.dispatch(requireActivity()) { openContent(10) }
            }
        })

        ClickBinder.bind(requireView().findViewById<ImageView>(R.id.iv_mpcfbl_more), object : ClickBinder.Callback {
            override fun onClick() {
                ActivityDispatcher.dispatch(requireActivity()) { openContent(23) }
            }
        })

        ClickBinder.bind(requireView().findViewById<ImageView>(R.id.iv_rxkt_more), object : ClickBinder.Callback {
            override fun onClick() {
                ActivityDispatcher.dispatch(requireActivity()) { openContent(16) }
            }
        })

    }
    /**
     * Each image maps to one code, for example iv_tpld_more gives 10 and iv_rxkt_more gives 16,
     * sent under the extra key contentType.
     */
    private fun openContent(contentType: Int) {
        startContent(contentType, false)
    }

    // The flag is accepted but not used when starting the content screen.
    private fun startContent(contentType: Int, check: Boolean) {
        // requireActivity throws if the fragment is detached when the click arrives.
        startActivity(
            Intent(
                requireActivity(),
                YOUATA::class.java
            ).putExtra("contentType", contentType)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun releaseData() {}

}
