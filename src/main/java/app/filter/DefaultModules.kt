/*
 * Builds two Koin modules from the view-model and filter declarations and lists them, view models
 * first, for appModule to extend.
 */
package app.filter

import org.koin.dsl.module

object DefaultModules {
  val viewModelModule = module(
      moduleDeclaration = ViewModelDeclaration
  )

  val filterModule = module(
      moduleDeclaration = FilterDeclaration
  )

  val moduleList = listOf(
      viewModelModule,
      filterModule
  )
}
