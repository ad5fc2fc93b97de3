package app.feedback.data

/**
 * A feedback as it is sent to the server.
 */
data class FeedbackRequest(val content: String, val contact: String, val type: Int)
