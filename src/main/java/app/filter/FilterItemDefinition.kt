/*
 * Koin definition that builds a FilterItem for any scope that asks for one.
 */
package app.filter

import app.data.filter.local.FilterOption
import app.ui.filter.list.FilterItem
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FilterItemDefinition : (Scope, DefinitionParameters) -> FilterItem {
  override fun invoke(
    receiver: Scope,
    it: DefinitionParameters
  ): FilterItem {
    // The wrapped FilterOption is resolved from the same scope, and the passed definition
    // parameters are ignored.
    return FilterItem(receiver.get<FilterOption>())
  }
}
