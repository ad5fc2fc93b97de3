/*
 * Wraps a PopupWindow around an inflated layout and hands the new view to a ViewCallback before it
 * becomes the content. A width or height of 0 picks default sizes, and the height also decides
 * whether the popup takes focus and closes on outside touches.
 */
package ringtone.player.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

class LayoutPopup : PopupWindow {

    val callback: ViewCallback
    val view: View

    interface ViewCallback {
        fun onViewInflated(view: View)
    }

    constructor(context: Context, callback: ViewCallback, layout: Int, width: Int = 0, height: Int = 0) : super(
        context
    ) {

        this.callback = callback
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(layout, null)
        // This runs before setContentView, so the caller can bind listeners and text before the
        // popup is ever shown.
        this.callback.onViewInflated(view)

        setContentView(view)
        // Any nonzero width gives WRAP_CONTENT; the number passed in is not itself used.
        setWidth(if (width == 0) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT)
        setHeight(if (height == 0) WindowManager.LayoutParams.WRAP_CONTENT else height)
        // focusable only when no explicit height is given
        isFocusable = height == 0

        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // dismissed by outside touches only when no explicit height is given
        isOutsideTouchable = height == 0
    }
}
