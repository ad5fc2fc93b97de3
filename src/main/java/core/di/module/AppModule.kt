package core.di.module

import app.filter.FilterDefaults
import app.filter.ReceiverMapperOne
import app.filter.ReceiverMapperThree
import app.filter.ReceiverMapperTwo
import app.filter.di.setupMenuItems
import app.remote.AlarmListFragment
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The app's Koin modules: the filter modules, then the network features built around the one
 * remote data source. ConfigBlock (in the filter modules) also declares the translation and SMS
 * auth view models; the definitions here replace those two.
 */
val appModule: List<Module> = FilterDefaults.optionList + module {
    single { AlarmListFragment() }
    single(definition = ReceiverMapperOne)
    viewModel(override = true, definition = ReceiverMapperTwo)
    viewModel(override = true, definition = ReceiverMapperThree)
    setupMenuItems()
}
