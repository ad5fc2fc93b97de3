/*
 * Checks, under Robolectric, that the Koin root scope the application set up declares the camera
 * and translation view models and the SMS auth repository, and that each of its definitions
 * resolves to a non-null instance.
 */
package core.di.module

import com.feature.viewmodel.CameraViewModel
import com.obmeren.translate.TranslationViewModel
import com.taldevio.ccghn.auth.SmsAuthRepository
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternal
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
class AppModuleTest {

    @Test
    @OptIn(KoinInternal::class)
    @Suppress("UNCHECKED_CAST")
    fun everyDefinitionResolvesOnceTheAppHasStarted() {
        // GlobalContext.get() throws unless Koin was started, so this relies on the application
        // that Robolectric creates having started it.
        val koin = GlobalContext.get()
        val definitions = koin.scopeRegistry.rootScope._scopeDefinition.definitions
        val types = definitions.map { it.primaryType }
        // ViewModelDeclaration and appModule both declare these; the app starts with one of each.
        assertTrue(types.containsAll(listOf(CameraViewModel::class, TranslationViewModel::class, SmsAuthRepository::class)))
        for (definition in definitions) {
            // The cast lets each definition be fetched by its primary type and qualifier, and its
            // toString names the one that fails.
            assertNotNull(definition.toString(), koin.get(definition.primaryType as KClass<Any>, definition.qualifier))
        }
    }
}
