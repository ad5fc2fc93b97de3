package app.feedback.data

import app.remote.AlarmListFragment
import com.common.network.api.model.TranslationResponse
import com.shared.model.result.Result
import java.util.HashMap
import okhttp3.MultipartBody as TranslationApi
import okhttp3.RequestBody as TranslationValue

class SettingsMenuFragment(
        private val cameraRepositor: AlarmListFragment
) {

    /**
     * Passes the translation request on to the remote data source.
     */
    suspend fun create(lang:String,translations: HashMap<String, TranslationValue>,options: TranslationApi.Part): Result<TranslationResponse> {
        // Nothing is checked or mapped here, so an empty translations map or a failed Result from
        // getTranslation passes straight through.
        return cameraRepositor.getTranslation(lang,translations, options)

    }
}
