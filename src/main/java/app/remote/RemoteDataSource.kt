/*
 * Wraps the remote API calls for login, SMS, translation and feedback, turning each raw response
 * into a Result. Each request method builds a client with ApiClient(1).create() and checks the
 * response code. login, getSMS and feedback run their matching request method inside safeApiCall.
 */
package app.remote

import app.feedback.data.isEmptyData
import app.feedback.data.safeApiCall
import app.network.data.ApiClient
import app.feedback.data.FeedbackRequest
import com.tools.model.LoginResponse
import com.shared.model.result.Result
import com.common.network.api.model.TranslationResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.IOException
import java.util.HashMap

class RemoteDataSource {

    /**
     * Only code 200 counts as success. Any other code becomes Error wrapping an IOException built
     * from response.message as text.
     */
    suspend fun requestLogin(params: MutableMap<String, Any>,phone :String,code :String): Result<LoginResponse> {
        val response = ApiClient(1).create().login(phone, code, params)

        return if (response.code == 200) {

            Result.Success(response.data)
        } else {

            Result.Error(IOException(response.message.toString()))
        }
    }

    /**
     * Unlike the other calls, success here is code 0, not 200, and data must also pass
     * isEmptyData. Both failure branches return ErrorMessage rather than Error: a fixed text when
     * the data is empty, otherwise the server message.
     */
    suspend fun getTranslation(translation: String, translationParams: HashMap<String, RequestBody>, lan: MultipartBody.Part): Result<TranslationResponse> {

        val response = ApiClient(1).create().requestTranslation(translation, translationParams, lan)

        if (response.code == 0) {

            if (!response.data.isEmptyData()) {

                return Result.Success(response.data)
            } else {

                return Result.ErrorMessage("failed to translation")
            }
        }

        return Result.ErrorMessage(response.message)
    }

    suspend fun login(map: MutableMap<String, Any>,phone :String,code :String): Result<LoginResponse> = safeApiCall {

        requestLogin(map,phone,code)
    }

    /**
     * sendSms takes params before phone and code, whereas login takes phone and code first.
     */
    suspend fun requestSMS(params: MutableMap<String, Any>,phone :String,code :String):Result<Any>{

        val post = ApiClient(1).create().sendSms(params, phone, code)

        return if (post.code == 200) {

            Result.Success(post.data)
        } else {

            Result.Error(IOException(post.message.toString()))
        }
    }

    /**
     * The from value is forwarded as requestSMS's code argument.
     */
    suspend fun getSMS(headers: MutableMap<String, Any>,phone :String,from :String): Result<Any> = safeApiCall {

        requestSMS(headers,phone,from)
    }

    suspend fun requestFeedback(feedback: FeedbackRequest): Result<String> {

        val post = ApiClient(1).create().sendFeedback(feedback)

        return if (post.code == 200) {

            Result.Success(post.data)
        } else {

            Result.Error(IOException("Failed to get feedback" + post.message))
        }
    }

    suspend fun feedback(feedback: FeedbackRequest): Result<String> = safeApiCall {

        requestFeedback(feedback)
    }

}
