package com.shared.model.result

/**
 * The outcome of a server call: its data, or the exception or message it failed with. Not sealed:
 * callers handle only the outcomes their calls give.
 */
abstract class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()

    data class Error(val exception: Exception) : Result<Nothing>()

    data class ErrorMessage(val message: String) : Result<Nothing>()
}
