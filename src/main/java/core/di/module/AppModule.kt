package core.di.module

import org.koin.core.module.Module

val appModule = listOf<Module>()
