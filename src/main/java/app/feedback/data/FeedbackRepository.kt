package app.feedback.data

/**
 * The feedback feature's repository, one for the app (see feedbackDefinitions).
 */
class FeedbackRepository
