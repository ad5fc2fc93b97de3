package app.filter

import org.koin.core.module.Module

// Declares the filter option and the filter item built on it, a new one for each request.
object EmptyOptionsBlock : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.factory(definition = EmptyOptionsBlockCallback)
        module.factory(definition = EmptyOptionsBlockItemCallback)
    }
}
