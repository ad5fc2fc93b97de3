// Stand-in for the SwipeRevealLayout library (com.chauthai.swipereveallayout, refused by the
// registries): a row whose front view (its last child) slides left by a drag to reveal the view
// behind it (its first child), and a helper that ties recycled rows to the ids they show.
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** The first two are called when the row has slid fully open and fully closed. */
    interface SwipeListener {
        fun onOpened(view: SwipeRevealLayout)
        fun onClosed(view: SwipeRevealLayout)
        fun onSlide(view: SwipeRevealLayout, slideOffset: Float)
    }

    private var listener: SwipeListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var startOffset = 0f
    private var dragging = false
    var isSwipeEnabled = true
    private var isOpened = false

    private val front: View get() = getChildAt(childCount - 1)
    private val revealWidth: Int get() = getChildAt(0).width

    fun setSwipeListener(listener: SwipeListener?) {
        this.listener = listener
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (!isSwipeEnabled || childCount < 2) return false
        track(event)
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isSwipeEnabled || childCount < 2) return super.onTouchEvent(event)
        track(event)
        if (!dragging) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                front.translationX = (startOffset + event.x - downX).coerceIn(-revealWidth.toFloat(), 0f)
                listener?.onSlide(this, if (revealWidth == 0) 0f else -front.translationX / revealWidth)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                if (-front.translationX > revealWidth / 2f) open() else close()
        }
        return true
    }

    /** A horizontal move past the touch slop turns the gesture into a drag of the front view. */
    private fun track(event: MotionEvent) {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = event.x
            startOffset = front.translationX
            dragging = false
        } else if (event.actionMasked == MotionEvent.ACTION_MOVE && !dragging && Math.abs(event.x - downX) > touchSlop) {
            dragging = true
            isPressed = false
            cancelLongPress()
            parent?.requestDisallowInterceptTouchEvent(true)
        }
    }

    private fun open() {
        front.translationX = -revealWidth.toFloat()
        if (!isOpened) {
            isOpened = true
            listener?.onOpened(this)
        }
    }

    fun close() {
        front.translationX = 0f
        if (isOpened) {
            isOpened = false
            listener?.onClosed(this)
        }
    }
}

/**
 * Keeps which row shows which id: a recycled row that is bound to another id is closed, and a row
 * can be closed by its id.
 */
class ViewBinderHelper {
    private val rows = HashMap<String, SwipeRevealLayout>()
    private var editable = true

    /** Whether rows can be swiped open to their actions. */
    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun bind(layout: SwipeRevealLayout, id: String) {
        if (rows.entries.removeAll { it.value === layout && it.key != id }) layout.close()
        rows[id] = layout
        layout.isSwipeEnabled = editable
    }

    fun closeLayout(id: String) {
        rows[id]?.close()
    }
}
