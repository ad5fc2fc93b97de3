package alarm.clock.list

import app.util.core.PrefsUtil as Prefs
import com.lorvono.ui.guide.GuideView

/**
 * A single stateless instance, so every dismissal writes the same flag value.
 */
object GuideDismissListener : GuideView.DismissListener {
    override fun dismiss() {
        Prefs.put("isGuideFirst", true)
    }
}
