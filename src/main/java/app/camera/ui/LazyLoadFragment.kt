/*
 * Runs the subclass's observer and view setup only when the fragment first resumes while not
 * hidden, and then only once for each view. onDestroyView clears the flag and calls releaseData,
 * so the next resume after a new view runs lazyLoad again.
 */
package app.camera.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class LazyLoadFragment : Fragment() {
    var isLoaded: Boolean = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
        releaseData()
    }

    override fun onResume() {
        super.onResume()
        // isLoaded is set only after lazyLoad returns, so an exception thrown inside lazyLoad
        // leaves it false.
        if (!isLoaded && !isHidden) {
            lazyLoad()
            isLoaded = true
        }
    }

    open fun lazyLoad() {
        observeViewModel()
        setupViews()
    }

    abstract fun observeViewModel()

    abstract fun releaseData()

    abstract fun getLayoutId(): Int

    abstract fun setupViews()
}
