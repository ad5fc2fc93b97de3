package app.filter

import org.koin.dsl.module

object FilterDefaults {
  val defaultOptions = module(
      moduleDeclaration = ConfigBlock
  )

  val emptyOptions = module(
      moduleDeclaration = EmptyOptionsBlock
  )

  /**
   * Holds both modules so callers can load them with one call.
   */
  val optionList = listOf(
      defaultOptions,
      emptyOptions
  )
}
