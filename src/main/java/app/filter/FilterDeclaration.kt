package app.filter

import org.koin.core.module.Module

// Declares the filter option and the filter item built on it, a new one for each request.
object FilterDeclaration : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.factory(definition = FilterOptionDefinition)
        module.factory(definition = FilterItemDefinition)
    }
}
