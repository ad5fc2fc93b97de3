/*
 * Guide dismissal stores true under the "isGuideFirst" preference key.
 */
package alarm.clock.list

import app.util.core.PrefsUtil
import com.lorvono.ui.guide.GuideView

object GuideDismissListener : GuideView.DismissListener {
    override fun dismiss() {
        PrefsUtil.put("isGuideFirst", true)
    }
}
