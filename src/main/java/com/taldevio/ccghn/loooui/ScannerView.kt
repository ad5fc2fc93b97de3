package com.taldevio.ccghn.loooui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The veil over a photo while it is being translated, with a line of text.
 */
class ScannerView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
