package app.feedback.data

import com.common.network.api.model.TranslationResponse
import com.shared.model.result.Result

/**
 * Runs a server call, turning any exception it throws (no connection, a bad reply) into an Error.
 */
suspend fun <T> safeApiCall(call: suspend () -> Result<T>): Result<T> = try {
    call()
} catch (e: Exception) {
    Result.Error(e)
}

/**
 * A translation without a translated image carries nothing to show.
 */
fun TranslationResponse?.isEmptyData(): Boolean = this == null || pasteImg.isNullOrEmpty()
