package app.clock.ui.guide

import android.app.Activity
import android.view.ViewGroup
import com.lorvono.ui.guide.GuideView

/**
 * Lays a [GuideView] over the whole window, pointing at views of [activity] given by id; a tap
 * on it leads through its steps and then removes it.
 */
class GuideBuilder(private val activity: Activity?) {
    private val targets = LinkedHashMap<Int, Int>()
    private var guideView: GuideView? = null

    /** The view with [viewId] is shown at step [arrow] (0, 1 or 2). */
    fun setTarget(viewId: Int, arrow: Int) {
        targets[arrow] = viewId
    }

    fun build(): GuideView {
        val view = GuideView(activity)
        for ((arrow, viewId) in targets) {
            view.putTarget(activity!!.findViewById(viewId), arrow)
        }
        view.setOnClickListener(view)
        guideView = view
        return view
    }

    fun setOnDismissListener(listener: GuideView.DismissListener) {
        guideView!!.setOnDismissListener(listener)
    }

    fun show() {
        val decor = activity!!.window.decorView as ViewGroup
        decor.addView(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
