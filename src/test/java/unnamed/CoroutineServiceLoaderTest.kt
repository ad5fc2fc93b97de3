/*
 * Checks that CoroutineServiceLoader yields exactly one exception handler and exactly one
 * dispatcher factory. It then checks that the main dispatcher from that factory runs a launched
 * coroutine only once Robolectric's main looper is idled, and that it runs on that looper.
 */
package unnamed

import android.os.Looper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.MainDispatcherFactory
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoroutineServiceLoaderTest {

    @OptIn(DelicateCoroutinesApi::class)
    @Test
    fun yieldsOneHandlerAndTheMainDispatcherThatRunsOnTheMainLooper() {
        // asSequence().toList() drains what the loader returns into a list, so its entries can be
        // counted and indexed.
        val handlers = CoroutineServiceLoader.loadExceptionHandlers().asSequence().toList()
        assertEquals(1, handlers.size)
        assertTrue(handlers[0] is CoroutineExceptionHandler)

        val factories = CoroutineServiceLoader.loadDispatcherFactories().asSequence().toList()
        assertEquals(1, factories.size)
        @OptIn(InternalCoroutinesApi::class)
        val dispatcher = (factories[0] as MainDispatcherFactory).createDispatcher(emptyList())
        var ranOn: Looper? = null
        GlobalScope.launch(dispatcher) { ranOn = Looper.myLooper() }
        // The coroutine has only been queued on the main looper, which runs nothing until the
        // shadow idles it below.
        assertFalse(ranOn != null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Looper.getMainLooper(), ranOn)
    }
}
