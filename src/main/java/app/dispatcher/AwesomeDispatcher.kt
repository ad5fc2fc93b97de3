package app.dispatcher

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.internal.MainDispatcherFactory

/**
 * The app's main-thread coroutine dispatcher: coroutines run on the main looper.
 */
object AwesomeDispatcher {

    @OptIn(InternalCoroutinesApi::class)
    class AwesomeDispatcherFactory : MainDispatcherFactory {
        override val loadPriority: Int
            get() = Int.MAX_VALUE / 2

        override fun createDispatcher(allFactories: List<MainDispatcherFactory>): MainCoroutineDispatcher =
            Handler(Looper.getMainLooper()).asCoroutineDispatcher("Main")
    }
}
