package app.feedback.data

import app.remote.RemoteDataSource
import app.feedback.data.FeedbackRequest
import com.shared.model.result.Result

class FeedbackRemoteDataSource(private val remoteDataSource: RemoteDataSource) {

    /**
     * Sends the feedback through the remote data source.
     *
     * @param feedback the feedback to send
     */
    suspend fun feedback(feedback: FeedbackRequest): Result<String> {

        // Both branches return result unchanged, so a success or a failure from feedback reaches the
        // caller exactly as feedback produced it.
        return when (val result =remoteDataSource.feedback(feedback)) {
            is Result.Success ->{ result

            }
            else ->result
        }

    }

}
