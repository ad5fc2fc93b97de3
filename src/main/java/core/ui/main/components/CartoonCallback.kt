package core.ui.main.components

/**
 * Hears the answer to a photo tool's request: the resulting image, Base64-encoded, or an error.
 * It may be called on any thread.
 */
abstract class CartoonCallback {
    abstract fun onSuccess(result: String?)

    abstract fun error()
}
