/*
 * Sets a view's click listener from a Callback or an OnClickListener; a later bind replaces the
 * earlier listener.
 */
package com.widget.click

import android.view.View

object ClickBinder {
    interface Callback {
        fun onClick()
    }

    @JvmStatic
    fun bind(view: View, callback: Callback) {
        view.setOnClickListener { callback.onClick() }
    }

    @JvmStatic
    fun bind(view: View, listener: View.OnClickListener) {
        view.setOnClickListener(listener)
    }
}
