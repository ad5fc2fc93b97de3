package app.filter

import app.feedback.data.TranslationRepository
import app.remote.RemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Koin definition: builds the repository around the remote data source resolved from the scope.
object TranslationRepositoryDefinition : Function2<Scope, DefinitionParameters, TranslationRepository> {
    /**
     * Parameters are ignored; with no qualifier, only the unnamed remote data source binding
     * matches, and Koin throws if none is registered.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): TranslationRepository = TranslationRepository(scope.get(RemoteDataSource::class, null, null))
}
