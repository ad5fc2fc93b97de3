package app.feedback.data

import app.remote.RemoteDataSource
import com.common.network.api.model.TranslationResponse
import com.shared.model.result.Result
import java.util.HashMap
import okhttp3.MultipartBody
import okhttp3.RequestBody

class TranslationRepository(
        private val remoteDataSource: RemoteDataSource
) {

    /**
     * Passes the translation request on to the remote data source.
     */
    suspend fun translate(lang:String,translations: HashMap<String, RequestBody>,options: MultipartBody.Part): Result<TranslationResponse> {
        // Nothing is checked or mapped here, so an empty translations map or a failed Result from
        // getTranslation passes straight through.
        return remoteDataSource.getTranslation(lang,translations, options)

    }
}
