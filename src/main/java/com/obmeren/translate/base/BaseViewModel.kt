package com.obmeren.translate.base

import androidx.lifecycle.ViewModel
import core.util.common.LogUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Base of the app's view models: [launch] runs a block on the main thread for as long as the view
 * model lives.
 */
open class BaseViewModel : ViewModel() {
    // A failed request (an HTTP error, a timeout) is logged rather than taking the app down.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + CoroutineExceptionHandler { _, e -> LogUtil.d("request failed: $e") })

    fun launch(block: suspend CoroutineScope.() -> Unit) = scope.launch(block = block)

    override fun onCleared() = scope.cancel()
}
