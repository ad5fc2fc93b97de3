package core.util.common

import android.content.res.Resources

object DimensionUtil {
    /**
     * Device pixels for a size in dp, rounded to the nearest pixel.
     */
    @JvmStatic
    fun dp(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
