package app.filter

import app.remote.RemoteDataSource
import com.taldevio.ccghn.auth.SmsAuthRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Koin definition: builds the SMS auth repository around the API service resolved from the scope.
object SmsAuthRepositoryDefinition : Function2<Scope, DefinitionParameters, SmsAuthRepository> {
    /**
     * Null qualifier and parameters resolve the API service's one binding; resolution fails if none
     * is registered.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): SmsAuthRepository = SmsAuthRepository(scope.get(RemoteDataSource::class, null, null))
}
