package inject.container.core.definition

import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Definition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * A definition whose provider and kind are set one by one before it is declared on a module, as
 * app.filter.ViewModelDeclaration does; [declare] makes it a single or a factory of the module's root scope,
 * under its type.
 */
class ComponentDefinition<T>(val qualifier: Qualifier?, val scopeName: Qualifier?, val primaryType: KClass<*>) {
    lateinit var provider: Definition<T>
    lateinit var kind: Kind
    lateinit var bean: BeanDefinition<T>
}

fun DefinitionOptions(allowOverride: Boolean) = Options(override = allowOverride)

inline fun <reified T> Module.declare(definition: ComponentDefinition<T>, options: Options) {
    definition.bean = if (definition.kind == Kind.Single) {
        single(definition.qualifier, options.isCreatedAtStart, options.override, definition.provider)
    } else {
        factory(definition.qualifier, options.override, definition.provider)
    }
}

fun markAsViewModel(definition: ComponentDefinition<*>) = definition.bean.setIsViewModel()
