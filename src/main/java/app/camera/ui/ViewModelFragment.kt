/*
 * Creates the view model and registers observers inside lazyLoad, before the base class runs
 * observeViewModel and setupViews, so those two can use mViewModel.
 */
package app.camera.ui

import com.obmeren.translate.base.BaseViewModel

abstract class ViewModelFragment<VM: BaseViewModel> : LazyLoadFragment() {
    lateinit var mViewModel: VM
    override fun lazyLoad() {
        mViewModel = createViewModel()
        initObservers()
        super.lazyLoad()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseData()
    }

    abstract fun createViewModel(): VM

    abstract fun initObservers()
}
