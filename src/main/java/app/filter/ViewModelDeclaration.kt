/*
 * Implements a function over a Koin Module, so it can be used wherever a module-configuring lambda
 * is expected. For each of three classes it builds a ComponentDefinition, sets its provider and
 * Factory kind, declares it with allowOverride false, then passes it to markAsViewModel.
 */
package app.filter

import com.feature.viewmodel.CameraViewModel
import com.obmeren.translate.TranslationViewModel
import com.taldevio.ccghn.auth.SmsAuthRepository
import inject.container.core.definition.ComponentDefinition
import inject.container.core.definition.declare
import org.koin.core.definition.Kind
import inject.container.core.definition.DefinitionOptions
import org.koin.core.module.Module
import inject.container.core.definition.markAsViewModel

// Registers one factory definition each for the camera, auth and translation components.
object ViewModelDeclaration : (Module) -> Unit {
    override fun invoke(scope: Module) {
        val cameraDefinition = ComponentDefinition<CameraViewModel>(null, null, CameraViewModel::class)
        // The provider lambda is only stored here and runs later; CameraViewModel needs no
        // constructor arguments.
        cameraDefinition.provider = { CameraViewModel() }
        // Koin's Factory kind yields a new instance on every request rather than a shared one.
        cameraDefinition.kind = Kind.Factory
        scope.declare(cameraDefinition, DefinitionOptions(allowOverride = false))
        markAsViewModel(cameraDefinition)

        val authDefinition = ComponentDefinition<SmsAuthRepository>(null, null, SmsAuthRepository::class)
        // get() is evaluated only when this lambda runs, so the constructor argument is resolved
        // at creation time, not during invoke.
        authDefinition.provider = { SmsAuthRepository(get()) }
        authDefinition.kind = Kind.Factory
        scope.declare(authDefinition, DefinitionOptions(allowOverride = false))
        markAsViewModel(authDefinition)

        val translationDefinition = ComponentDefinition<TranslationViewModel>(null, null, TranslationViewModel::class)
        translationDefinition.provider = { TranslationViewModel(get()) }
        translationDefinition.kind = Kind.Factory
        scope.declare(translationDefinition, DefinitionOptions(allowOverride = false))
        markAsViewModel(translationDefinition)
    }
}
