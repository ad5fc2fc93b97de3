package com.taldevio.ccghn.llkdfg

import android.os.Bundle
import androidx.lifecycle.ViewModel

/**
 * A screen with a view model: the model is made before the screen sets up its views, and the
 * screen observes it once they are set up.
 */
abstract class BaseVmActivity<VM : ViewModel> : BaseActivity() {
    lateinit var viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = createViewModel()
        super.onCreate(savedInstanceState)
        startObserve()
    }

    abstract fun createViewModel(): VM

    abstract fun startObserve()
}
