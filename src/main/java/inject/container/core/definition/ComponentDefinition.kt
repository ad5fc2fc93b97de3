package inject.container.core.definition

import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Definition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module
import org.koin.core.module.addDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * A definition whose provider and kind are set one by one before it is declared on a module, as
 * app.filter.ConfigBlock does; [declare] hands it to Koin as a BeanDefinition.
 */
class ComponentDefinition<T>(val qualifier: Qualifier?, val scopeName: Qualifier?, val primaryType: KClass<*>) {
    lateinit var provider: Definition<T>
    lateinit var kind: Kind
    lateinit var bean: BeanDefinition<T>
}

fun DefinitionOptions(allowOverride: Boolean) = Options(override = allowOverride)

fun <T> Module.declare(definition: ComponentDefinition<T>, options: Options) {
    definition.bean = BeanDefinition(definition.scopeName ?: rootScope, definition.primaryType, definition.qualifier,
        definition.provider, definition.kind, options = options)
    definitions.addDefinition(definition.bean)
}

fun markAsViewModel(definition: ComponentDefinition<*>) = definition.bean.setIsViewModel()
