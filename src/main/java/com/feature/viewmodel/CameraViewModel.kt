package com.feature.viewmodel

import com.obmeren.translate.base.BaseViewModel

/**
 * The camera screens' view model (see app.filter.ViewModelDeclaration).
 */
class CameraViewModel : BaseViewModel()
