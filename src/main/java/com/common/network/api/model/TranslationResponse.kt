package com.common.network.api.model

/**
 * A photo translation: the translated image, Base64-encoded.
 */
data class TranslationResponse(val pasteImg: String?)
