package app.filter

import com.feature.viewmodel.CameraViewModel
import com.obmeren.translate.TranslationViewModel
import com.taldevio.ccghn.auth.SmsAuthRepository
import inject.container.core.definition.ComponentDefinition
import inject.container.core.definition.DefinitionKind
import inject.container.core.definition.DefinitionOptions
import inject.container.core.module.MenuScope
import inject.container.viewmodel.ext.core.markAsViewModel

// Registers one factory definition each for the camera, auth and translation components.
object ConfigBlock : (MenuScope) -> Unit {
    /**
     * Each definition gets its provider and kind before it is declared with overriding disallowed,
     * and is only then marked as a view model.
     */
    override fun invoke(scope: MenuScope) {
        val cameraDefinition = ComponentDefinition<CameraViewModel>(null, null, CameraViewModel::class)
        cameraDefinition.provider = { CameraViewModel() }
        cameraDefinition.kind = DefinitionKind.Factory
        scope.declare(cameraDefinition, DefinitionOptions(allowOverride = false))
        markAsViewModel(cameraDefinition)

        val authDefinition = ComponentDefinition<SmsAuthRepository>(null, null, SmsAuthRepository::class)
        // The kind is Factory, but the provider defers to getInstance(), so whether each request
        // gets a fresh object is decided by SmsAuthRepository, not this definition.
        authDefinition.provider = { SmsAuthRepository.getInstance() }
        authDefinition.kind = DefinitionKind.Factory
        scope.declare(authDefinition, DefinitionOptions(allowOverride = false))
        markAsViewModel(authDefinition)

        val translationDefinition = ComponentDefinition<TranslationViewModel>(null, null, TranslationViewModel::class)
        translationDefinition.provider = { TranslationViewModel() }
        translationDefinition.kind = DefinitionKind.Factory
        scope.declare(translationDefinition, DefinitionOptions(allowOverride = false))
        markAsViewModel(translationDefinition)
    }
}
