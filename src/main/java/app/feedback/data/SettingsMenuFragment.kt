package app.feedback.data

import app.feedback.data.remote.AlarmListFragment
import com.translator.core.network.response.TranslationResponse
import com.shared.model.result.Result
import java.util.HashMap
import translation.TranslationApi
import translation.TranslationValue

class SettingsMenuFragment(
        private val cameraRepositor: AlarmListFragment
) {

    /**
     * Passes the translation request on to the remote data source.
     */
    suspend fun create(lang:String,translations: HashMap<String, TranslationValue>,options: TranslationApi.Options): Result<TranslationResponse> {
        // Nothing is checked or mapped here, so an empty translations map or a failed Result from
        // translate passes straight through.
        return cameraRepositor.translate(lang,translations, options)

    }
}
