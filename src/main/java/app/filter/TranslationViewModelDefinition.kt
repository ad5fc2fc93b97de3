package app.filter

import app.feedback.data.TranslationRepository
import com.obmeren.translate.TranslationViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Koin definition: builds the view model around the translation repository resolved from the scope.
object TranslationViewModelDefinition : Function2<Scope, DefinitionParameters, TranslationViewModel> {
    /**
     * Takes the translation repository; passed parameters are ignored and a missing
     * binding throws.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): TranslationViewModel = TranslationViewModel(scope.get(TranslationRepository::class, null, null))
}
