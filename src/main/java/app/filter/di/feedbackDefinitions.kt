package app.filter.di

import app.feedback.data.FeedbackInteractor
import app.feedback.data.FeedbackRepository
import app.feedback.data.FeedbackRemoteDataSource
import app.shared.data.local.LocalStorage
import org.koin.core.module.Module

/**
 * Declares four singletons on the receiving module, each with default options.
 */
internal val feedbackDefinitions: Module.() -> Unit = {
    single { FeedbackRemoteDataSource(get()) }

    single { FeedbackInteractor() }

    single { LocalStorage() }

    single { FeedbackRepository() }
}
