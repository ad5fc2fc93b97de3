/*
 * Koin definition that makes a FilterOption from its no-argument constructor.
 */
package app.filter

import app.data.filter.local.FilterOption
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FilterOptionDefinition : (Scope, DefinitionParameters) -> FilterOption {
  override fun invoke(
    receiver: Scope,
    it: DefinitionParameters
  ): FilterOption {
    // Scope and parameters go unused, so each invoke call returns a fresh instance.
    return FilterOption()
  }
}
