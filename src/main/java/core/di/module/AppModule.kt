package core.di.module

import app.filter.DefaultModules
import app.filter.TranslationRepositoryDefinition
import app.filter.SmsAuthRepositoryDefinition
import app.filter.TranslationViewModelDefinition
import app.filter.di.feedbackDefinitions
import app.remote.RemoteDataSource
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The app's Koin modules: the filter modules, then the network features built around the one
 * remote data source. ViewModelDeclaration (in the filter modules) also declares the translation and SMS
 * auth view models; the definitions here replace those two.
 */
val appModule: List<Module> = DefaultModules.moduleList + module {
    single { RemoteDataSource() }
    single(definition = TranslationRepositoryDefinition)
    viewModel(override = true, definition = TranslationViewModelDefinition)
    viewModel(override = true, definition = SmsAuthRepositoryDefinition)
    feedbackDefinitions()
}
