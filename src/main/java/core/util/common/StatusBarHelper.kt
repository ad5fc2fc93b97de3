package core.util.common

import android.app.Activity
import android.view.View

/**
 * Lays screens out under a see-through status bar.
 */
object StatusBarHelper {
    /**
     * Pads the top bar by the status bar's height, so its content stays below the bar.
     */
    @JvmStatic
    fun setTopPadding(activity: Activity, view: View) {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /**
     * Dark status bar icons over a light screen, or light icons when [light] is false.
     */
    @JvmStatic
    fun setLightMode(activity: Activity, light: Boolean) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            if (light) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
        activity.window.statusBarColor = android.graphics.Color.TRANSPARENT
    }
}
