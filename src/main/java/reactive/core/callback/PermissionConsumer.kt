package reactive.core.callback

import io.reactivex.functions.Consumer

/**
 * Subscribes to a permission request and hands each result to [onGranted].
 */
abstract class PermissionConsumer<T> : Consumer<T> {
    abstract fun onGranted(permission: T)

    override fun accept(t: T) = onGranted(t)
}
