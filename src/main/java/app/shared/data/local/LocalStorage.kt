package app.shared.data.local

/**
 * The app's local storage, one for the app (see app.filter.di.feedbackDefinitions).
 */
class LocalStorage
