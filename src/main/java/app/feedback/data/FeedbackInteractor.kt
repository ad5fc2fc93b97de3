package app.feedback.data

/**
 * The feedback feature's interactor, one for the app (see feedbackDefinitions).
 */
class FeedbackInteractor
